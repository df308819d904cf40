/*
 * Click handler that asks the LanguageActivity to save the chosen language.
 */
package kdev.prayertimes.activity

import android.view.View

internal class LanguageSaveListener(private val activity: LanguageActivity) : View.OnClickListener {

    override fun onClick(v: View) {

        with(LanguageActivity) { activity.saveLanguage() }
    }
}
