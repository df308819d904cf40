package kdev.prayertimes.storage

import android.content.SharedPreferences

/**
 * Getter with default value for SharedPreferences
 */
fun SharedPreferences.getConfig(key: String, default: String = "1|0|1"): String {
    // A missing key and a stored null both yield the default, "1|0|1" unless another is given.
    return getString(key, null) ?: default
}
