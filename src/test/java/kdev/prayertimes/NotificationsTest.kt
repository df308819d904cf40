/*
 * Tests the notification flow end to end. NotificationsActivity lists the prayers, and
 * SettingNotificationActivity edits one stored "enabled|minutes|sound" string. AlarmManagers turns
 * the stored strings into alarms, and PrayerBootReceiver turns a fired alarm into a notification.
 * Alarms and notifications are read back through Robolectric shadows and compared with times that
 * dbTimes takes straight from the database.
 */
package kdev.prayertimes

import android.app.Activity
import android.app.AlarmManager
import android.app.Notification
import android.app.NotificationManager
import android.content.Intent
import android.media.MediaPlayer
import android.net.Uri
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.activity.NotificationsActivity
import kdev.prayertimes.activity.PrayerTimeReceived
import kdev.prayertimes.activity.SettingNotificationActivity
import kdev.prayertimes.prayerManager.AlarmManagers
import kdev.prayertimes.prayerManager.PrayerBootReceiver
import kdev.prayertimes.schedule.NotificationItem
import kdev.prayertimes.storage.App
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import java.util.Calendar

class NotificationsTest : AppTestBase() {
    private val alarms get() = shadowOf(app.getSystemService(AlarmManager::class.java))

    /** Trigger time of each scheduled alarm, by prayer (0 pre-fajr .. 6 isha). */
    private fun alarmTimes() = alarms.scheduledAlarms.associate {
        // Keyed by the EXTRA_PRAYER of each alarm's PendingIntent; if two alarms had the same key,
        // only the last one would be kept.
        shadowOf(it.operation).savedIntent.getIntExtra(PrayerBootReceiver.EXTRA_PRAYER, -1) to it.triggerAtTime
    }

    /** Epoch millis of a database time on the given day. */
    private fun at(time: String, day: Calendar = Calendar.getInstance()) = (day.clone() as Calendar).apply {
        set(Calendar.HOUR_OF_DAY, time.substring(0, 2).toInt()); set(Calendar.MINUTE, time.substring(3).toInt())
        set(Calendar.SECOND, 0); set(Calendar.MILLISECOND, 0)
    }.timeInMillis

    private fun rowTexts(activity: Activity, list: Int) =
        rows(activity.findViewById<RecyclerView>(list)).map { it.findViewById<TextView>(R.id.titleTxt).text.toString() }

    /**
     * Opens the settings screen the way NotificationsActivity would: the stored config under
     * "_20", its preference key under "_23", and flags for the pre-fajr and locked variants under
     * "_22" and "_21".
     */
    private fun settingsFor(config: String, key: String, preFajr: Boolean = false, locked: Boolean = false) =
        Robolectric.buildActivity(SettingNotificationActivity::class.java, Intent(app, SettingNotificationActivity::class.java)
            .putExtra("_20", config).putExtra("_23", key).putExtra("_22", preFajr).putExtra("_21", locked)).setup().get()

    @Test
    fun aSoundChosenForAsrIsStoredShownAndArmedWhenTheScreenCloses() {
        val controller = Robolectric.buildActivity(NotificationsActivity::class.java).setup()
        val list = controller.get().findViewById<RecyclerView>(R.id.notification_items_recycler)
        val titles = listOf("Notifications", "Before Fajr", "Fajr", "Sunrise", "Dhuhr", "Asr", "Maghrib", "Isha")
        assertEquals(titles, rowTexts(controller.get(), R.id.notification_items_recycler))
        // Row 5 is Asr, because row 0 is the "Notifications" header and rows 1 to 7 run from
        // pre-fajr to isha.
        rows(list)[5].findViewById<View>(R.id.titleTxt).performClick()
        val request = shadowOf(controller.get()).nextStartedActivityForResult
        assertEquals("_17", request.intent.getStringExtra("_23"))

        val settings = Robolectric.buildActivity(SettingNotificationActivity::class.java, request.intent).setup().get()
        val sounds = rows(settings.findViewById(R.id.notification_items_recycler))
        val athan3 = sounds.first { it.findViewById<TextView>(R.id.titleTxt).text == "Athan 3" }
        athan3.findViewById<View>(R.id.titleTxt).performClick()
        // Picking Athan 3 is written at once, as enabled, 0 minutes and sound 3.
        assertEquals("1|0|3", prefs.getString("_17", null))
        // Gives every data source empty media info, so MediaPlayer can prepare under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider { ShadowMediaPlayer.MediaInfo() }
        athan3.findViewById<View>(R.id.sound).performClick()
        val adapter = settings.findViewById<RecyclerView>(R.id.notification_items_recycler).adapter!!
        assertTrue((adapter.javaClass.getDeclaredField("player").apply { isAccessible = true }.get(adapter) as MediaPlayer).isPlaying)
        settings.onBackPressed()
        // Hands the settings screen's result back to NotificationsActivity, as the framework would
        // after the back press.
        shadowOf(controller.get()).receiveResult(request.intent, Activity.RESULT_OK, shadowOf(settings).resultIntent)
        assertEquals("Athan 3", rows(list)[5].findViewById<TextView>(R.id.soundName).text)

        alarms.scheduledAlarms.clear()
        // The alarms are cleared first, so the only ones left are those armed while the list
        // screen closes.
        controller.pause().stop().destroy()
        val asr = at(dbTimes("Sulaymaniyah")[3])
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        // Database index 3 is asr; the alarm may fall today or tomorrow, depending on whether the
        // real clock is already past asr.
        assertTrue(alarmTimes()[4] in setOf(asr, at(dbTimes("Sulaymaniyah", tomorrow)[3], tomorrow)))
    }

    @Test
    fun onlyEnabledPrayersGetAlarmsAndPreFajrMovesWithItsMinutes() {
        // At 01:00 every time of today is still ahead, so each alarm falls today.
        atLocalTime(1, 0)
        App.getApp(app)
        NotificationItem.resetDefaults(app)
        AlarmManagers().scheduleAlarms(app)
        // The defaults leave pre-fajr (0) and sunrise (2) switched off.
        assertEquals(setOf(1, 3, 4, 5, 6), alarmTimes().keys)
        val fajr = at(dbTimes("Sulaymaniyah")[0])
        assertEquals(fajr, alarmTimes()[1])

        // Enables pre-fajr with 20 minutes and switches asr off.
        prefs.edit().putString("_13", "1|20|1").putString("_17", "0|0|1").apply()
        AlarmManagers().scheduleAlarms(app)
        assertEquals(setOf(0, 1, 3, 5, 6), alarmTimes().keys)
        // 20 minutes is 1,200,000 ms before fajr.
        assertEquals(fajr - 20 * 60000L, alarmTimes()[0])
    }

    @Test
    fun aPassedTimeIsArmedForTomorrow() {
        // At 23:30 every time of today has passed, so each alarm moves to tomorrow.
        atLocalTime(23, 30)
        App.getApp(app)
        NotificationItem.resetDefaults(app)
        AlarmManagers().scheduleAlarms(app)
        val tomorrow = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, 1) }
        assertEquals(at(dbTimes("Sulaymaniyah", tomorrow)[0], tomorrow), alarmTimes()[1])
        // Isha is database index 5 and prayer 6; from fajr on, database indices run one below the
        // prayer numbers.
        assertEquals(at(dbTimes("Sulaymaniyah", tomorrow)[5], tomorrow), alarmTimes()[6])
    }

    @Test
    fun aFiredAlarmPostsItsNotificationWithTheChosenAthanAndReArms() {
        NotificationItem.resetDefaults(app)
        prefs.edit().putString("_17", "1|0|3").apply()
        PrayerBootReceiver().onReceive(app, Intent(app, PrayerBootReceiver::class.java).putExtra(PrayerBootReceiver.EXTRA_PRAYER, 4))
        val manager = app.getSystemService(NotificationManager::class.java)
        // The receiver uses the prayer index as the notification id, so asr is looked up under 4.
        val notification = shadowOf(manager).getNotification(4)
        assertEquals("Asr prayer", notification.extras.getString(Notification.EXTRA_TITLE))
        // The sound is checked on the channel that the receiver created for sound 3.
        assertEquals(Uri.parse("android.resource://kdev.prayertimes/${R.raw.athan_3}"), manager.getNotificationChannel(notification.channelId).sound)
        val opened = shadowOf(notification.contentIntent).savedIntent
        assertEquals(PrayerTimeReceived::class.java.name, opened.component!!.className)
        Robolectric.buildActivity(PrayerTimeReceived::class.java, opened).setup()
        // Posting is followed by rescheduling, so the default set of alarms is armed again.
        assertEquals(setOf(1, 3, 4, 5, 6), alarmTimes().keys)
    }

    @Test
    fun bootCompletedReschedules() {
        NotificationItem.resetDefaults(app)
        // Sent as a broadcast rather than by calling onReceive directly, so the receiver has to be
        // reached through its registration.
        app.sendBroadcast(Intent(Intent.ACTION_BOOT_COMPLETED).setPackage(app.packageName))
        idle()
        assertEquals(setOf(1, 3, 4, 5, 6), alarmTimes().keys)
        assertTrue(shadowOf(app.getSystemService(NotificationManager::class.java)).allNotifications.isEmpty())
    }

    @Test
    fun preFajrMinutesStayBetweenOneAndFortyFive() {
        val screen = settingsFor("0|10|1", "_13", preFajr = true)
        val minutes = rows(screen.findViewById(R.id.notification_items_recycler))[2]
        // Ten presses from 10 stop at 1: nine presses reach 1, and the tenth holds it there.
        repeat(10) { minutes.findViewById<View>(R.id.minus).performClick() }
        assertEquals("0|1|1", prefs.getString("_13", null))
        // Fifty presses from 1 would give 51, but the value stops at 45.
        repeat(50) { minutes.findViewById<View>(R.id.plus).performClick() }
        assertEquals("0|45|1", prefs.getString("_13", null))
        assertEquals("45", minutes.findViewById<TextView>(R.id.minute).text)
    }

    @Test
    fun aSwitchOrMinutesChangeHandsBackTheStoredSoundName() {
        val screen = settingsFor("1|10|2", "_13", preFajr = true)
        val rows = rows(screen.findViewById(R.id.notification_items_recycler))
        // Changing the minutes still returns the sound name under "_24", which is "Athan 2" for
        // sound 2.
        rows[2].findViewById<View>(R.id.minus).performClick()
        screen.onBackPressed()
        assertEquals("Athan 2", shadowOf(screen).resultIntent.getStringExtra("_24"))
        rows[1].findViewById<View>(R.id.switch_view).performClick()
        screen.onBackPressed()
        // The switch clears the first field, while the minute change (10 to 9) and the sound stay
        // as they were.
        assertEquals("0|9|2", shadowOf(screen).resultIntent.getStringExtra("_20"))
        assertEquals("Athan 2", shadowOf(screen).resultIntent.getStringExtra("_24"))
    }

    @Test
    fun sunriseLocksTheSoundRowsFromFourToFifteen() {
        val rows = rows(settingsFor("0|0|13", "_15", locked = true).findViewById(R.id.notification_items_recycler))
        // Rows 4 to 15 are disabled; every other row stays enabled.
        assertEquals((0 until rows.size).map { it !in 4..15 }, rows.map { it.isEnabled })
        val title = { row: Int -> rows[row].findViewById<TextView>(R.id.titleTxt) }
        assertEquals("Athan 3", title(6).text)
        // A tap on a disabled row (Athan 3, at row 6) stores nothing.
        title(6).performClick()
        assertFalse(prefs.contains("_15"))
        assertTrue(title(6).currentTextColor != title(16).currentTextColor)
        // Row 16 can still be tapped and stores sound 13, the same value the screen was opened
        // with.
        title(16).performClick()
        assertEquals("0|0|13", prefs.getString("_15", null))
    }
}
