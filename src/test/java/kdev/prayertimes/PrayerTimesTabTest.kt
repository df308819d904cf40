/*
 * Robolectric tests for the prayer-times tab and for the PrayerTimes schedule class it displays.
 * Some tests start MainActivity at a fixed local time and compare each shown time with the dbTimes
 * row for the stored city. Others build PrayerTimes directly through the times helper with fixed
 * clock strings, and check how preference keys shift those times, how formatPrayerTime picks AM or
 * PM and crosses midnight, and which prayer comes next. Preferences are written before a
 * PrayerTimes is built, because the expected values depend on them. The last test opens the
 * bundled database itself and checks the hour range of every stored time.
 */
package kdev.prayertimes

import android.database.sqlite.SQLiteDatabase
import android.graphics.Color
import android.widget.TextView
import kdev.prayertimes.activity.MainActivity
import kdev.prayertimes.schedule.PrayerTimes
import kdev.prayertimes.storage.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowAlarmManager
import java.util.Calendar
import java.util.Date

class PrayerTimesTabTest : AppTestBase() {
    /**
     * The order is fajr, sunrise, dhuhr, asr, maghrib, isha, the same as the columns of a dbTimes
     * row and the positions PrayerTimes uses, so index i pairs a view with times[i].
     */
    private val timeIds = listOf(R.id.fajrTime, R.id.sunriseTime, R.id.duhrTime, R.id.asrTime, R.id.maghribTime, R.id.ishaTime)
    private val highlight = Color.parseColor("#FFE75C")
    /**
     * Written by formatPrayerTime through the ::date property reference; it stays null until the
     * first call, and hourOf fails on null.
     */
    var date: Date? = null

    /**
     * setup drives the activity through create, start and resume; idle then runs posted work so
     * the views hold their final values before they are read.
     */
    private fun startMain(): MainActivity = Robolectric.buildActivity(MainActivity::class.java).setup().get().also { idle() }

    @Test
    fun showsTodaysTimesAtTheStoredLocationWithTheNextPrayerHighlighted() {
        atLocalTime(10, 0)
        val main = startMain()
        val times = dbTimes("Sulaymaniyah")
        // Plain string comparison is enough because the times are zero-padded 24-hour "HH:mm", so
        // "12:07" > "10:00" while "06:07" is not; the result is the index of the next prayer.
        val next = times.indexOfFirst { it > "10:00" }
        timeIds.forEachIndexed { i, id ->
            val view = main.findViewById<TextView>(id)
            assertEquals(twelveHour(times[i]), view.text)
            // Exactly one view, the next prayer's, must carry the highlight colour; every other
            // one must not.
            assertEquals(i == next, view.currentTextColor == highlight)
        }
        assertEquals("Sulaymaniyah", main.findViewById<TextView>(R.id.locationName).text)
        assertEquals(main.resources.getStringArray(R.array.sound_names).size, 17)
        // The counter text must have the form HH:mm:ss.
        assertTrue(main.findViewById<TextView>(R.id.counterTime).text.matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
        // The first start rescheduled the alarms once.
        assertTrue(prefs.getBoolean("reset_noti", false))
        // After the first start, AlarmManager must hold at least one scheduled alarm.
        assertTrue(shadowOf(app.getSystemService(android.app.AlarmManager::class.java)).scheduledAlarms.isNotEmpty())
    }

    @Test
    fun formatPrayerTimeForcesAmOrPmAndOffsetsCrossMidnight() {
        val day = Calendar.getInstance()
        // With the default isPm, the Date written to date is set to 17:05, while the returned text
        // keeps the 12-hour form 05:05.
        assertEquals("05:05", PrayerTimes.formatPrayerTime(day, ::date, "05:05", 0))
        assertEquals(17, hourOf(date))
        // isPm = false forces the morning even for "17:05", so the Date hour becomes 5.
        assertEquals("05:05", PrayerTimes.formatPrayerTime(day, ::date, "17:05", 0, isPm = false))
        assertEquals(5, hourOf(date))
        // 23:50 plus a 15-minute offset is 00:05, which is shown as 12:05, and the Date moves to
        // the next day.
        assertEquals("12:05", PrayerTimes.formatPrayerTime(day, ::date, "23:50", 15))
        val next = Calendar.getInstance().apply { time = date!! }
        assertEquals(0, next.get(Calendar.HOUR_OF_DAY))
        // The expected day of year wraps on the last day: in a 365-day year, day 365 gives 365 %
        // 365 + 1 = 1.
        assertEquals((day.get(Calendar.DAY_OF_YEAR) % day.getActualMaximum(Calendar.DAY_OF_YEAR)) + 1, next.get(Calendar.DAY_OF_YEAR))
    }

    @Test
    fun dhuhrSecondPassKeepsNoonAndMorningAndAddsTheOffsetOnce() {
        // A dhuhr before noon stays in the morning (11:50 keeps hour 11), and one after noon keeps
        // hour 12.
        assertEquals(11, hourOf(times(dhuhr = "11:50").dhuhrDate))
        assertEquals(12, hourOf(times(dhuhr = "12:15").dhuhrDate))
        // With _1 on, the 20 stored under _4 is added to dhuhr: 11:50 + 20 = 12:10. The Date is
        // moved once, to hour 12, not pushed further.
        prefs.edit().putBoolean("_1", true).putInt("_4", 20).apply()
        val shifted = times(dhuhr = "11:50")
        assertEquals("12:10", shifted.getPrayerTime(2))
        assertEquals(12, hourOf(shifted.dhuhrDate))
        // Pushed past 1 PM, dhuhr stays in the afternoon.
        assertEquals(13, hourOf(times(dhuhr = "12:50").dhuhrDate))
    }

    @Test
    fun offsetsApplyOnlyWhileTheSwitchIsOn() {
        // The 10 under _5 is added to asr (position 3) only while _1 is on: 15:31 shows as 03:31
        // with the switch off and as 03:41 with it on.
        prefs.edit().putInt("_5", 10).putBoolean("_1", false).apply()
        assertEquals("03:31", times().getPrayerTime(3))
        prefs.edit().putBoolean("_1", true).apply()
        assertEquals("03:41", times().getPrayerTime(3))
    }

    @Test
    fun nextPrayerBeforeFajrBetweenPrayersAndAfterIsha() {
        // 03:00 is before fajr at 04:42, so the next prayer is position 0.
        atLocalTime(3, 0)
        assertEquals(0, times().getNextPrayerSkippingSunrise().position)
        // 13:00 falls between dhuhr at 12:07 and asr at 15:31, so the next prayer is asr at
        // position 3.
        atLocalTime(13, 0)
        assertEquals(3, times().getNextPrayerSkippingSunrise().position)
        // 21:00 is after isha at 19:27, so the next prayer is tomorrow's fajr.
        atLocalTime(21, 0)
        val afterIsha = times().getNextPrayerSkippingSunrise()
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        val fajr = Calendar.getInstance().apply { time = afterIsha.date }
        assertEquals(0, afterIsha.position)
        assertEquals(tomorrow.get(Calendar.DAY_OF_YEAR), fajr.get(Calendar.DAY_OF_YEAR))
        // The hour and minute must come from tomorrow's database row, not from today's fixed
        // 04:42.
        assertEquals(dbTimes("Sulaymaniyah", tomorrow)[0], String.format("%02d:%02d", fajr.get(Calendar.HOUR_OF_DAY), fajr.get(Calendar.MINUTE)))
    }

    @Test
    fun customRegionNameShowsWhileAdjustmentIsOn() {
        // The name stored under _12 replaces the city name on the tab while _1 is on.
        prefs.edit().putBoolean("_1", true).putString("_12", "Bakrajo").apply()
        assertEquals("Bakrajo", startMain().findViewById<TextView>(R.id.locationName).text)
    }

    @Test
    fun everyBundledCityKeepsTheHourRangesThatPrayerTimesReadsItsTimesIn() {
        // Called before the database file is opened, in the same way times() calls it before
        // building PrayerTimes.
        App.getApp(app)
        val db = SQLiteDatabase.openDatabase(app.getDatabasePath("prayer_times.db").path, null, SQLiteDatabase.OPEN_READONLY)
        // Each entry of location_info is used as a table name.
        for (table in app.resources.getStringArray(R.array.location_info)) db.rawQuery("SELECT time FROM $table", null).use {
            // Each table must hold 366 rows, as many as the days of a leap year.
            assertEquals(366, it.count)
            while (it.moveToNext()) {
                // Each stored time field holds pipe-separated "HH:mm" entries, and the first two
                // characters of each entry give its hour.
                val hours = it.getString(0).split("|").map { time -> time.substring(0, 2).toInt() }
                // Fajr and sunrise must fall before 12, dhuhr at 11 or 12, and every later prayer
                // at 12 to 23. The failure message names the table and the raw row.
                assertTrue("$table ${it.getString(0)}", hours[0] < 12 && hours[1] < 12 && hours[2] in 11..12 && hours.drop(3).all { h -> h in 12..23 })
            }
        }
        db.close()
    }

    /**
     * Builds today's PrayerTimes from fixed times; only dhuhr can vary, with 12:07 as the default.
     * The month is passed as Calendar.MONTH gives it, counted from zero.
     */
    private fun times(dhuhr: String = "12:07"): PrayerTimes {
        App.getApp(app)
        val day = Calendar.getInstance()
        return PrayerTimes(app, day.get(Calendar.MONTH), day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.YEAR),
            "04:42", "06:07", dhuhr, "15:31", "18:07", "19:27")
    }

    private fun hourOf(date: Date?) = Calendar.getInstance().apply { time = date!! }.get(Calendar.HOUR_OF_DAY)
}
