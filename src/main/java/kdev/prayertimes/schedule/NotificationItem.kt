/*
 * Loads, stores and resets per-prayer notification settings held in shared preferences as
 * three-number strings. loadItems reads keys "_13" to "_19", falls back to built-in defaults, and
 * builds a list that starts with a header item. parseConfig splits these strings and formatConfig
 * and toConfig rebuild them. resetDefaults and updateSoundEnabled write the same keys directly.
 */
package kdev.prayertimes.schedule

import android.content.Context
import android.content.SharedPreferences
import kdev.prayertimes.R
import kdev.prayertimes.storage.PreferencesProvider
import kdev.prayertimes.storage.getConfig

// Each notification is stored as a config string "enabled|preTime|checkedPosition".
data class NotificationItem(val title: String, var isEnabled: Boolean = false, var preTime: Int = 0, var checkedPosition: Int = 0, var selectedSound: String = "") {

    /**
     * selectedSound and title are not stored. For example, enabled with preTime 10 and position 1
     * gives "1|10|1".
     */
    fun toConfig(): String {

        return String.format("%d|%d|%d", if (isEnabled) 1 else 0, preTime, checkedPosition)
    }

    companion object {

        /**
         * Appends to models rather than replacing them, so the caller passes an empty list to get
         * exactly eight items: the header, then one item per key in keys order.
         */
        fun loadItems(models: ArrayList<NotificationItem>, context: Context) {

            val preferences = PreferencesProvider.getPreferences(context)
            val soundNames = context.resources.getStringArray(R.array.sound_names)
            // Index 0 (pre-fajr) defaults to "0|10|1", index 2 (sunrise) to "0|0|13", and every
            // other index to "1|0|1".
            val defaultConfig = { index: Int ->

                when (index) {

                    0 -> "0|10|1"
                    2 -> "0|0|13"
                    else -> "1|0|1"
                }
            }

            val get = { id: Int -> context.getString(id) }

            val keys = listOf("_13", "_14", "_15", "_16", "_17", "_18", "_19")
            val titles = arrayListOf(get(R.string.pre_fajr), get(R.string.fajr), get(R.string.sunrise), get(R.string.dhuhr), get(R.string.asr), get(R.string.maghrib), get(R.string.isha))

            // The header item keeps all default values, so models[i + 1] corresponds to keys[i].
            models.add(NotificationItem(get(R.string.notifications)))

            keys.forEachIndexed { index, key ->

                val config = NotificationItem.parseConfig(preferences.getConfig(key, defaultConfig(index)))

                // The stored checkedPosition is used as the index into sound_names, so it must be
                // a valid index into that array or this throws.
                models.add(NotificationItem(titles[index], config[0] == 1, config[1], config[2], soundNames[config[2]]))
            }
        }

        fun parseEnabled(config: String): Boolean {

            return parseConfig(config)[0] == 1
        }

        /**
         * Throws if the string has fewer than three parts or a part is not an integer. Any parts
         * after the third are ignored.
         */
        fun parseConfig(config: String): List<Int> {

            val list = config.split("|")
            return listOf(list[0].toInt(), list[1].toInt(), list[2].toInt())
        }

        fun formatConfig(config: List<Int>): String {

            return String.format("%d|%d|%d", config[0], config[1], config[2])
        }

        /**
         * Builds an item with an empty title and an empty selectedSound.
         */
        fun parseItem(config: String): NotificationItem {

            val parsed = parseConfig(config)
            return NotificationItem("", parsed[0] == 1, parsed[1], parsed[2])
        }

        fun resetDefaults(context: Context) {

            val preferences = PreferencesProvider.getPreferences(context)
            // Each key is applied on its own. The values must stay in step with
            // defaultConfig in loadItems.
            preferences.edit().putString("_13", "0|10|1").apply()
            preferences.edit().putString("_14", "1|0|1").apply()
            preferences.edit().putString("_15", "0|0|13").apply()
            preferences.edit().putString("_16", "1|0|1").apply()
            preferences.edit().putString("_17", "1|0|1").apply()
            preferences.edit().putString("_18", "1|0|1").apply()
            preferences.edit().putString("_19", "1|0|1").apply()
        }

        /**
         * index follows the keys order in loadItems, so 1 maps to "_14" through 6 to "_19". Index
         * 0 and any other value write nothing.
         */
        fun updateSoundEnabled(pref: SharedPreferences, index: Int, wasEnabled: Boolean) {

            // The caller passes the state from before the tap, so a sound that was on is stored off.
            val s = if (wasEnabled) "0" else "1"

            // Each write resets preTime to 0 and checkedPosition to 1, dropping any stored values.
            // For example, index 2 with wasEnabled false stores "_15" as "1|0|1".
            when (index) {

                1 -> pref.edit().putString("_14", "$s|0|1").apply()
                2 -> pref.edit().putString("_15", "$s|0|1").apply()
                3 -> pref.edit().putString("_16", "$s|0|1").apply()
                4 -> pref.edit().putString("_17", "$s|0|1").apply()
                5 -> pref.edit().putString("_18", "$s|0|1").apply()
                6 -> pref.edit().putString("_19", "$s|0|1").apply()
            }
        }
    }
}
