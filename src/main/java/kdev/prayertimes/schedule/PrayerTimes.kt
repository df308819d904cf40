/*
 * Turns one day's six prayer times, given as 24-hour "HH:mm" strings, into Date instants on the
 * given month, day and year and into 12-hour display strings, and reports which prayer comes next.
 * The init block reads optional per-prayer minute offsets from SharedPreferences. It passes each
 * time through the companion formatPrayerTime, which writes the Date field through a property
 * reference and returns the text that replaces the stored string. The next-prayer methods compare
 * those Dates with the current clock placed on that date, and after the last prayer they ask
 * App.databaseHelper for the next day's fajr.
 */
package kdev.prayertimes.schedule

import android.content.Context
import android.content.SharedPreferences
import android.util.Log
import kdev.prayertimes.storage.App
import kdev.prayertimes.storage.PreferencesProvider
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Collections
import java.util.Date
import java.util.Locale
import kotlin.math.abs
import kotlin.reflect.KMutableProperty0

/**
 * month goes straight into Calendar.MONTH, so it is zero-based (0 is January); a time string that
 * does not parse as HH:mm makes SimpleDateFormat throw during construction.
 */
class PrayerTimes(private val context: Context,
                  private var month: Int,
                  private var day: Int,
                  private val year: Int,
                  fajr: String,
                  sunrise: String,
                  dhuhr: String,
                  asr: String,
                  maghrib: String,
                  isha: String) {

    private val preferences: SharedPreferences = PreferencesProvider.getPreferences(context)

    /**
     * Filled by init through formatPrayerTime with the time after its offset is added, so an
     * offset that crosses midnight moves the Date onto the next day; the non-null assertions below
     * rely on init having set them.
     */
    var fajrDate: Date? = null
    var sunriseDate: Date? = null
    var dhuhrDate: Date? = null
    var asrDate: Date? = null
    var maghribDate: Date? = null
    var ishaDate: Date? = null

    /**
     * These start as the raw 24-hour input and are overwritten in init with 12-hour text that has
     * no AM/PM marker, so 13:05 becomes "01:05".
     */
    private var fajrTime = fajr
    private var sunriseTime = sunrise
    private var dhuhrTime = dhuhr
    private var asrTime = asr
    private var maghribTime = maghrib
    private var ishaTime = isha

    init {
        val todayTime = createCalendar()

        // minute offsets apply only while the adjustment switch ("_1") is on
        val offsetsEnabled = preferences.getBoolean("_1", false)
        val fajrOffset = if (offsetsEnabled) preferences.getInt("_2", 0) else 0
        val sunriseOffset = if (offsetsEnabled) preferences.getInt("_3", 0) else 0
        val dhuhrOffset = if (offsetsEnabled) preferences.getInt("_4", 0) else 0
        val asrOffset = if (offsetsEnabled) preferences.getInt("_5", 0) else 0
        val maghribOffset = if (offsetsEnabled) preferences.getInt("_6", 0) else 0
        val ishaOffset = if (offsetsEnabled) preferences.getInt("_7", 0) else 0

        // Fajr and sunrise are forced to AM, and asr, maghrib and isha use the default isPm and
        // are forced to PM while the 12-hour hour is kept, so a PM input of "05:10" or "17:10"
        // both give 17:10.
        fajrTime = formatPrayerTime(todayTime, ::fajrDate, fajrTime, fajrOffset, isPm = false)
        sunriseTime = formatPrayerTime(todayTime, ::sunriseDate, sunriseTime, sunriseOffset, isPm = false)

        // Dhuhr can fall on either side of noon, so the first pass keeps the parsed 24-hour hour
        // and only adds the offset.
        dhuhrTime = formatPrayerTime(todayTime, ::dhuhrDate, dhuhrTime, dhuhrOffset, isTo24 = true)

        // dhuhr is PM when the first pass's Date is at noon or later
        val dhour = Calendar.getInstance().apply { time = dhuhrDate!! }.get(Calendar.HOUR_OF_DAY)
        // The second pass re-reads the 12-hour result with offset 0, so the offset is not added
        // twice. "12:15" stays at noon, "12:50" plus 30 gives 1:20 PM, and "11:50" stays AM.
        dhuhrTime = formatPrayerTime(todayTime, ::dhuhrDate, dhuhrTime, 0, dhour >= 12, false)

        asrTime = formatPrayerTime(todayTime, ::asrDate, asrTime, asrOffset)
        maghribTime = formatPrayerTime(todayTime, ::maghribDate, maghribTime, maghribOffset)
        ishaTime = formatPrayerTime(todayTime, ::ishaDate, ishaTime, ishaOffset)
    }

    /**
     * Returns the current instant with its date fields replaced, so the time of day comes from the
     * real clock but the day is the one this object was built for.
     */
    private fun createCalendar(): Calendar {
        System.gc()

        val calendar = Calendar.getInstance()

        calendar.set(Calendar.MONTH, month)
        calendar.set(Calendar.DAY_OF_MONTH, day)
        calendar.set(Calendar.YEAR, year)

        return calendar
    }

    /**
     * Only the Dates later than now are kept, and the closest of them wins; because all of them
     * are ahead, that is the earliest one. Its position from 0 to 5 (fajr to isha) becomes
     * prayerType, so at 14:00 with asr at 15:30 the result has type 3.
     */
    fun getNextPrayer(): NextPrayerTimeInfo {

        val todayTime = createCalendar().time
        val prayers = arrayListOf(fajrDate!!, sunriseDate!!, dhuhrDate!!, asrDate!!, maghribDate!!, ishaDate!!)

        val filtered = prayers.filter { todayTime.before(it) }

        val target: Date?
        val prayerType: Int
        if (filtered.isEmpty()) {
            target = null
            prayerType = -1
        } else {
            // the upcoming prayer closest to now
            target = Collections.min(filtered) { d1, d2 -> abs(d1.time - todayTime.time).compareTo(abs(d2.time - todayTime.time)) }
            prayerType = prayers.indexOf(target)
        }

        // Called before App.databaseHelper is read in the fallback below.
        App.getApp(context)

        // When no prayer is left today, the result points at tomorrow's fajr with type 0 and true
        // as the third argument, while the other Date fields stay on today.
        if (prayerType == -1) {
            val calendar = createCalendar()
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            val tomorrowPrayers = App.databaseHelper.getPrayerTimes(context, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR))
            val time = NextPrayerTimeInfo(0, tomorrowPrayers.fajrDate!!, true)
            time.fajrDate = tomorrowPrayers.fajrDate
            time.sunriseDate = sunriseDate
            time.dhuhrDate = dhuhrDate
            time.asrDate = asrDate
            time.maghribDate = maghribDate
            time.ishaDate = ishaDate
            return time
        }

        // This check uses the real clock rather than the instance's date; once the clock is past
        // isha, the fajrDate field itself is moved a day later, and the result carries that
        // shifted value.
        val factor = Calendar.getInstance()

        factor.time = fajrDate

        val now = Calendar.getInstance()

        if (now.time.after(ishaDate)) {
            factor.add(Calendar.DAY_OF_MONTH, 1)
            fajrDate = factor.time
        }

        Log.e("r", factor.time.toString())

        val time = NextPrayerTimeInfo(prayerType, target!!)
        time.fajrDate = fajrDate
        time.sunriseDate = sunriseDate
        time.dhuhrDate = dhuhrDate
        time.asrDate = asrDate
        time.maghribDate = maghribDate
        time.ishaDate = ishaDate
        return time
    }

    /**
     * Maps an index to the stored 12-hour text. With noSunrise set, the indices run 0 to 4 and
     * skip sunrise, which matches getNextPrayerSkippingSunrise called with the same flag; any
     * other index returns an empty string.
     */
    fun getPrayerTime(prayerType: Int, noSunrise: Boolean = false): String {

        if (noSunrise) {
            when (prayerType) {
                0 -> return fajrTime
                1 -> return dhuhrTime
                2 -> return asrTime
                3 -> return maghribTime
                4 -> return ishaTime
            }
        } else {
            when (prayerType) {
                0 -> return fajrTime
                1 -> return sunriseTime
                2 -> return dhuhrTime
                3 -> return asrTime
                4 -> return maghribTime
                5 -> return ishaTime
            }
        }

        return ""
    }

    /**
     * Runs the same search as getNextPrayer, but takes the index from the five-entry list when
     * noSunrise is set, so dhuhr is 1 instead of 2; the fallback returns only tomorrow's fajr as
     * type 0, without the day's Dates.
     */
    fun getNextPrayerSkippingSunrise(noSunrise: Boolean = false): NextPrayerTimeInfo {

        System.gc()

        val todayTime = createCalendar().time
        val prayers = if (noSunrise) {
            arrayListOf(fajrDate!!, dhuhrDate!!, asrDate!!, maghribDate!!, ishaDate!!)
        } else {
            arrayListOf(fajrDate!!, sunriseDate!!, dhuhrDate!!, asrDate!!, maghribDate!!, ishaDate!!)
        }

        val filtered = prayers.filter { todayTime.before(it) }

        val target: Date?
        val prayerType: Int
        if (filtered.isEmpty()) {
            target = null
            prayerType = -1
        } else {
            // the upcoming prayer closest to now
            target = Collections.min(filtered) { d1, d2 -> abs(d1.time - todayTime.time).compareTo(abs(d2.time - todayTime.time)) }
            prayerType = prayers.indexOf(target)
        }

        App.getApp(context)

        if (prayerType == -1) {

            val calendar = createCalendar()
            calendar.add(Calendar.DAY_OF_MONTH, 1)
            val tomorrowPrayers = App.databaseHelper.getPrayerTimes(context, calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH), calendar.get(Calendar.YEAR))
            return NextPrayerTimeInfo(0, tomorrowPrayers.fajrDate!!)
        }

        return NextPrayerTimeInfo(prayerType, target!!)
    }

    companion object {

        /**
         * Parses a 24-hour string and places it on todayTime's date. It then fixes the half of the
         * day unless isTo24, adds the offset minutes, stores the Date through dateRef and returns
         * a zero-padded 12-hour "hh:mm". For example, "19:55" with isPm and offset 10 gives 20:05
         * and returns "08:05".
         */
        fun formatPrayerTime(todayTime: Calendar, dateRef: KMutableProperty0<Date?>, prayerTime: String, offset: Int, isPm: Boolean = true, isTo24: Boolean = false): String {

            val date = SimpleDateFormat("HH:mm", Locale.ENGLISH).parse(prayerTime)

            val prayer = todayTime.clone() as Calendar
            // The parsed Date lies on the epoch day, so the date fields are copied back from
            // todayTime next.
            prayer.time = date

            prayer.set(Calendar.MONTH, todayTime.get(Calendar.MONTH))
            prayer.set(Calendar.DAY_OF_MONTH, todayTime.get(Calendar.DAY_OF_MONTH))
            prayer.set(Calendar.YEAR, todayTime.get(Calendar.YEAR))

            if (!isTo24) {
                // Setting AM_PM makes the calendar resolve the hour from HOUR plus AM_PM, so only
                // the hour mod 12 from the input survives.
                prayer.set(Calendar.AM_PM, if (isPm) Calendar.PM else Calendar.AM)
            }

            prayer.add(Calendar.MINUTE, offset)

            dateRef.set(prayer.time)

            val hours: String
            var h = prayer.get(Calendar.HOUR)

            // HOUR is 0 at both midnight and noon and is shown as 12, so 12:15 gives "12:15", and
            // isha at 23:50 plus 20 minutes gives 00:10 on the next day, shown as "12:10".
            if (h == 0) {
                h = 12
            }

            hours = if (h < 10) "0$h" else h.toString()
            var minutes = prayer.get(Calendar.MINUTE).toString()

            if (minutes.length == 1) {
                minutes = "0$minutes"
            }

            System.gc()

            return String.format(Locale.ENGLISH, "%s:%s", hours, minutes)
        }
    }
}
