package kdev.prayertimes.activity

import android.view.View
import kdev.prayertimes.R

internal class LanguageClickListener(
    private val activity: LanguageActivity,
    private val list: MutableList<Any>
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Clearing first means at most the tapped row is marked afterwards.
        LanguageActivity.clearIconsOf(activity)

        // Rows map to language indices 0–2; any other id selects nothing.
        when (v.id) {
            R.id.titleTxt1 -> LanguageActivity.selectLanguageOf(activity, 0)
            R.id.titleTxt2 -> LanguageActivity.selectLanguageOf(activity, 1)
            R.id.titleTxt3 -> LanguageActivity.selectLanguageOf(activity, 2)
        }
    }
}
