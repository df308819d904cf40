/*
 * Handles taps on the three language rows. It clears every row's icon first, then selects index 0,
 * 1 or 2 according to which title view was tapped.
 */
package kdev.prayertimes.activity

import android.view.View
import kdev.prayertimes.R

internal class LanguageClickListener(
    private val activity: LanguageActivity,
    private val list: List<Int>
) : View.OnClickListener {

    override fun onClick(v: View) {
        with(LanguageActivity) { activity.clearIcons() }

        // A view whose id matches none of the three leaves all icons cleared and nothing selected.
        when (v.id) {
            R.id.titleTxt1 -> with(LanguageActivity) { activity.selectLanguage(0) }
            R.id.titleTxt2 -> with(LanguageActivity) { activity.selectLanguage(1) }
            R.id.titleTxt3 -> with(LanguageActivity) { activity.selectLanguage(2) }
        }
    }
}
