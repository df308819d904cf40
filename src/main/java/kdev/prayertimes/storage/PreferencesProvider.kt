package kdev.prayertimes.storage

import android.content.Context
import android.content.SharedPreferences

/**
 * Singleton provider for SharedPreferences
 */
object PreferencesProvider {

    /**
     * The first Context passed fixes the instance. Context arguments on later calls are ignored.
     */
    private var preferences: SharedPreferences? = null

    /**
     * Get SharedPreferences instance, created on first use
     */
    fun getPreferences(context: Context): SharedPreferences {
        if (preferences == null) {
            // DatabaseHelper keeps its version key in this file, which is separate from the
            // default preferences that LocaleHelper uses.
            preferences = context.getSharedPreferences(
                "prayer_times_pref",
                Context.MODE_PRIVATE
            )
        }
        return preferences!!
    }
}
