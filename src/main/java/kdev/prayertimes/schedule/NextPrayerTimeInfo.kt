/*
 * Describes the next prayer by position and time, with optional dates for each prayer that stay
 * null until set.
 */
package kdev.prayertimes.schedule

import java.util.Date

data class NextPrayerTimeInfo(val position: Int, val date: Date, val checkPreFajr: Boolean = false) {
    var fajrDate: Date? = null
    var sunriseDate: Date? = null
    var dhuhrDate: Date? = null
    var asrDate: Date? = null
    var maghribDate: Date? = null
    var ishaDate: Date? = null
}
