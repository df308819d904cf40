package kdev.prayertimes.prayerManager

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import kdev.prayertimes.schedule.NotificationItem
import kdev.prayertimes.schedule.PrayerTimes
import kdev.prayertimes.storage.App
import java.util.Calendar

/**
 * One alarm per enabled notification config ("_13".."_19": pre-fajr, fajr, sunrise, dhuhr, asr,
 * maghrib, isha) at its next time; alarms of disabled ones are cancelled.
 */
class AlarmManagers {

    fun scheduleAlarms(context: Context) {
        App.getApp(context)
        val items = ArrayList<NotificationItem>()
        NotificationItem.loadItems(items, context)
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val now = System.currentTimeMillis()
        val today = timesFor(context, Calendar.getInstance())
        // Read only when one of today's times has passed.
        val next by lazy { timesFor(context, Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }) }

        // items[0] is the header row, so prayer i is items[i + 1].
        for (prayer in 0..6) {
            val item = items[prayer + 1]
            val intent = alarmIntent(context, prayer)
            if (!item.isEnabled) {
                alarmManager.cancel(intent)
                continue
            }
            var time = alarmTime(today, prayer, item.preTime)
            if (time <= now) time = alarmTime(next, prayer, item.preTime)
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                alarmManager.setExactAndAllowWhileIdle(AlarmManager.RTC_WAKEUP, time, intent)
            } else {
                alarmManager.setExact(AlarmManager.RTC_WAKEUP, time, intent)
            }
        }
    }

    private fun timesFor(context: Context, day: Calendar): PrayerTimes {
        return App.databaseHelper.getPrayerTimes(context, day.get(Calendar.MONTH),
            day.get(Calendar.DAY_OF_MONTH), day.get(Calendar.YEAR))
    }

    /**
     * Pre-fajr (0) is fajr less its minutes; the others are the offset times PrayerTimes holds.
     */
    private fun alarmTime(times: PrayerTimes, prayer: Int, preTime: Int): Long {
        val dates = listOf(times.fajrDate, times.fajrDate, times.sunriseDate, times.dhuhrDate,
            times.asrDate, times.maghribDate, times.ishaDate)
        val time = dates[prayer]!!.time
        return if (prayer == 0) time - preTime * 60_000L else time
    }

    private fun alarmIntent(context: Context, prayer: Int): PendingIntent {
        val intent = Intent(context, PrayerBootReceiver::class.java)
        intent.putExtra(PrayerBootReceiver.EXTRA_PRAYER, prayer)
        return PendingIntent.getBroadcast(context, prayer, intent, PendingIntent.FLAG_UPDATE_CURRENT)
    }
}
