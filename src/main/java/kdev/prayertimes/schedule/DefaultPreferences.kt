/*
 * Writes the default settings: values under fixed keys and the default background, then hands
 * notification defaults to NotificationItem.
 */
package kdev.prayertimes.schedule

import android.content.Context
import kdev.prayertimes.R
import kdev.prayertimes.storage.PreferencesProvider

object DefaultPreferences {

    fun resetDefaults(context: Context) {
        val sharedPreferences = PreferencesProvider.getPreferences(context)
        // Each value is its own edit, applied in the background one after another.
        sharedPreferences.edit().apply { putInt("_26", 2) }.apply()
        sharedPreferences.edit().apply { putString("_10", "Sulaymaniyah") }.apply()
        sharedPreferences.edit().apply { putInt("_33", 69) }.apply()
        sharedPreferences.edit().apply { putString("_9", "Sulaymaniyah") }.apply()
        sharedPreferences.edit().apply { putInt("_25", R.drawable.bg_4) }.apply()

        NotificationItem.resetDefaults(context)
    }
}
