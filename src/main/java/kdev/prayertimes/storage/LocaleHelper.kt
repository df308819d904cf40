package kdev.prayertimes.storage

import android.annotation.TargetApi
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.Build
import android.preference.PreferenceManager
import java.util.Locale

/**
 * Helper class for managing app localization
 * Uses createConfigurationContext for Android N+
 */
object LocaleHelper {

    fun getSavedLanguage(context: Context): String? {
        // Default to English if not set
        return readSavedLanguage(context, "_27")
    }

    /**
     * Set locale based on device default or saved preference
     */
    fun localizeWithDefault(context: Context): Context {
        // The device language code is only a fallback. toLocale recognises just "_27", "_28" and
        // "_29", so any other value, device codes included, ends in en-US.
        val defaultLanguage = Locale.getDefault().language
        val languageToUse = readSavedLanguage(context, defaultLanguage)
        return setLocale(context, languageToUse)
    }

    /**
     * Convert language code to Locale object
     */
    private fun toLocale(language: String): Locale = when (language) {
        "_27" -> Locale("en", "US")
        "_28" -> Locale("ar", "EG")
        "_29" -> Locale("ar")
        else -> Locale("en", "US")
    }

    /**
     * Set locale and return updated context
     * Uses createConfigurationContext for Android N+ (API 24+)
     */
    fun setLocale(context: Context, language: String?): Context {
        // Every call persists the language, including calls from localizeWithDefault and
        // getLocalizedResources. language must be non-null: it is saved first and then
        // dereferenced with !!.
        saveLanguage(context, language)

        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            createLocalizedContext(context, language!!)
        } else {
            // Legacy approach for older versions
            applyLocaleLegacy(context, language!!)
        }
    }

    /**
     * Read saved language from SharedPreferences
     */
    private fun readSavedLanguage(context: Context, defaultLanguage: String): String? {
        return PreferenceManager.getDefaultSharedPreferences(context)
            .getString("kdev.local.Selected.Language", defaultLanguage)
    }

    /**
     * Save language preference to SharedPreferences
     */
    fun saveLanguage(context: Context, language: String?) {
        val editor = PreferenceManager.getDefaultSharedPreferences(context).edit()
        editor.putString("kdev.local.Selected.Language", language)
        editor.apply()
    }

    /**
     * Create localized context for Android N+ (API 24+)
     */
    @TargetApi(Build.VERSION_CODES.N)
    private fun createLocalizedContext(context: Context, language: String): Context {
        val locale = toLocale(language)
        // This changes the process-wide default locale, which affects all later locale-dependent
        // formatting.
        Locale.setDefault(locale)

        val resources = context.resources
        val configuration = resources.configuration
        configuration.setLocale(locale)

        // Set layout direction for RTL languages
        configuration.setLayoutDirection(locale)

        // Callers must use the returned context to get the localized resources.
        return context.createConfigurationContext(configuration)
    }

    /**
     * Apply locale for older Android versions (API < 24)
     */
    private fun applyLocaleLegacy(context: Context, language: String): Context {
        val locale = toLocale(language)
        Locale.setDefault(locale)

        val resources = context.resources
        val configuration = resources.configuration
        configuration.locale = locale

        // Set layout direction for RTL languages
        configuration.setLayoutDirection(locale)

        // Before API 24 the existing Resources are updated in place, so the same context is
        // returned.
        @Suppress("DEPRECATION")
        resources.updateConfiguration(configuration, resources.displayMetrics)
        return context
    }

    /**
     * Get resources with specified language
     */
    fun getLocalizedResources(context: Context, language: String): Resources {
        // As a side effect, this also saves the language and changes the default locale.
        val localizedContext = setLocale(context, language)
        return localizedContext.resources
    }
}
