/*
 * Reads a string preference and returns default when it is missing or empty.
 */
package kdev.prayertimes.schedule

import android.content.SharedPreferences
import android.text.TextUtils

fun SharedPreferences.string(key: String, default: String): String {
    val value = getString(key, null)
    return if (TextUtils.isEmpty(value)) default else value ?: ""
}
