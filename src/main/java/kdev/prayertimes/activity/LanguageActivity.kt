/*
 * Lets the user pick one of three languages, marks the pick with a check icon and, on save,
 * applies it and restarts the app at MainActivity. The choice is held as an index, 0 to 2, in
 * selectedLanguage. It is read from preference "_26", which defaults to 2, and written back there.
 * icons holds the three check views in the same order as the options. The companion extensions
 * make the private select, clear and save steps callable from outside the class.
 */
package kdev.prayertimes.activity

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.widget.Toolbar
import kdev.prayertimes.R
import kdev.prayertimes.prayerManager.WidgetUpdater
import kdev.prayertimes.storage.App
import kdev.prayertimes.storage.LocaleHelper
import kdev.prayertimes.storage.PreferencesProvider

class LanguageActivity : BaseActivity() {

    private val icons = ArrayList<ImageView>()
    private var selectedLanguage = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_language)
        selectedLanguage = PreferencesProvider.getPreferences(this)
            .getInt("_26", 2)
        setupViews()
    }

    fun setupViews() {
        setupCloseButton()
        setupLanguageOptions()
    }

    fun setupCloseButton() {
        findViewById<TextView>(R.id.close).setOnClickListener(LanguageCloseListener(this))
        setSupportActionBar(findViewById<Toolbar>(R.id.toolbar))
    }

    private fun selectLanguage(languageItem: Int) {
        selectedLanguage = languageItem
        // Only sets the check on the new item. A previously checked icon keeps its image unless
        // clearIcons runs first.
        icons[languageItem].setImageResource(R.drawable.ic_check)
    }

    private fun clearIcons() {
        for (item in icons) {
            item.setImageResource(0)
        }
    }

    private fun saveLanguage() {
        // Index to code: 0 gives "_28" and 1 gives "_29". Any other value, such as the default 2,
        // gives "_27".
        val languageCode =
            if (selectedLanguage == 0)
                "_28"
            else {
                if (selectedLanguage == 1)
                    "_29"
                else
                    "_27"
            }

        // If the chosen code already matches the saved language, nothing is written and the screen
        // closes without a restart.
        if (languageCode == LocaleHelper.getSavedLanguage(this)) {
            finish()
            return
        }
        PreferencesProvider.getPreferences(this).edit().putInt("_26", selectedLanguage).apply()
        App.clearLocationNames()
        LocaleHelper.setLocale(applicationContext, languageCode)
        WidgetUpdater.updateWidgets(applicationContext)
        val intent = Intent(applicationContext, MainActivity::class.java)
        // NEW_TASK together with CLEAR_TASK drops the existing activity stack. MainActivity is
        // therefore created again, and its attachBaseContext picks up the new locale.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
        startActivity(intent)
        finish()
    }

    private fun setupLanguageOptions() {
        val titleViews = listOf(
            R.id.titleTxt1,
            R.id.titleTxt2,
            R.id.titleTxt3
        )
        val imageViews = listOf(
            R.id.icon,
            R.id.icon2,
            R.id.icon3
        )

        // titleViews and imageViews are paired by index, so both lists must keep the same order
        // and length. Each title gets its own listener, which carries the whole list of image ids.
        for ((item, txt) in titleViews.withIndex()) {
            icons.add(findViewById(imageViews[item]))
            findViewById<View>(txt).setOnClickListener(LanguageClickListener(this, imageViews))
        }

        selectLanguage(selectedLanguage)

        findViewById<View>(R.id.save).setOnClickListener(LanguageSaveListener(this))
    }

    companion object {
        fun LanguageActivity.clearIcons() {
            this.clearIcons()
        }

        fun LanguageActivity.selectLanguage(item: Int) {
            this.selectLanguage(item)
        }

        fun LanguageActivity.saveLanguage() {
            this.saveLanguage()
        }

    }
}
