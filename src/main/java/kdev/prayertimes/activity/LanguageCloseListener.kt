package kdev.prayertimes.activity

import android.view.View

internal class LanguageCloseListener(private val activity: LanguageActivity) :
    View.OnClickListener {

    /**
     * Finishes without saving; LanguageSaveListener is what calls saveLanguage.
     */
    override fun onClick(v: View) {
        activity.finish()
    }
}
