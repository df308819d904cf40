/*
 * Robolectric tests for the two home-screen prayer widgets and the code that feeds them. The
 * widgets getter hands each test a shadow AppWidgetManager to create widgets and read back their
 * rendered views. Preference keys "_16" and "_25" are written or read directly, so tests can set
 * up state and then check what the widget code stored. The tests cover which time is highlighted,
 * the notification toggle with its alarm, header colour per background, redraw broadcasts, and
 * malformed actions.
 */
package kdev.prayertimes

import android.app.AlarmManager
import android.appwidget.AppWidgetManager
import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import kdev.prayertimes.activity.SplashActivity
import kdev.prayertimes.prayerManager.AlarmManagers
import kdev.prayertimes.prayerManager.PrayerBootReceiver
import kdev.prayertimes.prayerManager.PrayerWidgetReceiver
import kdev.prayertimes.prayerManager.WidgetUpdater
import kdev.prayertimes.schedule.NotificationItem
import kdev.prayertimes.ui.widget.PrayerTimesEnablerWidget
import kdev.prayertimes.ui.widget.PrayerTimesWidget
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Shadows.shadowOf

class WidgetsTest : AppTestBase() {
    /**
     * A getter rather than a stored value, so every access re-reads the shadow of the current
     * AppWidgetManager.
     */
    private val widgets get() = shadowOf(AppWidgetManager.getInstance(app))

    /**
     * Returns the drawable resource id a view's background was inflated from, so header colours
     * compare as ids rather than pixels.
     */
    private fun resOf(view: View) = shadowOf(view.background).createdFromResId

    @Test
    fun prayerTimesWidgetShowsTodaysFiveTimesWithTheNextHighlighted() {
        atLocalTime(10, 0)
        val id = widgets.createWidget(PrayerTimesWidget::class.java, R.layout.prayer_times_widget)
        val view = widgets.getViewFor(id)
        // Drops the second stored time, leaving the five entries that match the widget's five
        // rows.
        val times = dbTimes("Sulaymaniyah").filterIndexed { i, _ -> i != 1 }
        // Plain string comparison only orders correctly for zero-padded "HH:mm" values. If no time
        // is after 10:00 the result is -1 and no row is expected to be highlighted.
        val next = times.indexOfFirst { it > "10:00" }
        val rows = listOf(R.id.fajrBcg, R.id.dhuhrBcg, R.id.asrBcg, R.id.maghribBcg, R.id.ishaBcg)
        listOf(R.id.fajrTime, R.id.dhuhrTime, R.id.asrTime, R.id.maghribTime, R.id.ishaTime).forEachIndexed { i, timeId ->
            val time = view.findViewById<TextView>(timeId)
            assertEquals(twelveHour(times[i]), time.text)
            assertEquals(if (i == next) Color.WHITE else Color.BLACK, time.currentTextColor)
            // Only the next prayer's row gets a background; every other row's background is
            // expected to be null.
            assertEquals(i == next, view.findViewById<View>(rows[i]).background != null)
        }
        assertEquals(R.drawable.widget_bcg4, resOf(view.findViewById(R.id.header)))
        view.findViewById<View>(R.id.asrTxt).performClick()
        assertTrue(started(SplashActivity::class.java))
    }

    @Test
    fun tappingTheDhuhrIconFlipsItsConfigIconAndAlarm() {
        NotificationItem.resetDefaults(app)
        val alarms = shadowOf(app.getSystemService(AlarmManager::class.java))
        // A lambda so each call re-reads the scheduled alarms; Dhuhr is identified by prayer extra
        // 3.
        val dhuhrAlarm = { alarms.scheduledAlarms.any { shadowOf(it.operation).savedIntent.getIntExtra(PrayerBootReceiver.EXTRA_PRAYER, -1) == 3 } }
        AlarmManagers().scheduleAlarms(app)
        assertTrue(dhuhrAlarm())
        val id = widgets.createWidget(PrayerTimesEnablerWidget::class.java, R.layout.prayer_times_widget1)
        val icon = { shadowOf(widgets.getViewFor(id).findViewById<ImageView>(R.id.dhuhrNoti).drawable).createdFromResId }
        assertEquals(R.drawable.ic_active_notif, icon())
        widgets.getViewFor(id).findViewById<View>(R.id.dhuhrNoti).performClick()
        // Lets the broadcast queued by the click run before the preference, alarm and icon are
        // checked.
        idle()
        assertEquals("0|0|1", prefs.getString("_16", null))
        assertFalse(dhuhrAlarm())
        assertEquals(R.drawable.ic_disable_notif, icon())
        // Toggling notifications must not change the displayed time, which still comes from entry
        // 2 of the stored times.
        assertEquals(twelveHour(dbTimes("Sulaymaniyah")[2]), widgets.getViewFor(id).findViewById<TextView>(R.id.duhrTime).text)
    }

    @Test
    fun eachBackgroundGivesItsWidgetColourAndUnknownOnesTheFourth() {
        // ic_check is not one of the backgrounds, so it must fall back to widget_bcg4, the same
        // colour the first test expects by default.
        val pairs = listOf(R.drawable.bg_1 to R.drawable.widget_bcg1, R.drawable.bg_2 to R.drawable.widget_bcg2,
            R.drawable.bg_3 to R.drawable.widget_bcg3, R.drawable.bg_5 to R.drawable.widget_bcg5,
            R.drawable.bg_6 to R.drawable.widget_bcg6, R.drawable.ic_check to R.drawable.widget_bcg4)
        for ((background, colour) in pairs) {
            // Written before each widget is created, so every new widget is drawn with that loop's
            // background.
            prefs.edit().putInt("_25", background).apply()
            val id = widgets.createWidget(PrayerTimesWidget::class.java, R.layout.prayer_times_widget)
            assertEquals(colour, resOf(widgets.getViewFor(id).findViewById(R.id.header)))
        }
    }

    @Test
    fun widgetUpdaterAsksBothKindsToRedrawTheirWidgets() {
        val plain = widgets.createWidget(PrayerTimesWidget::class.java, R.layout.prayer_times_widget)
        val enabler = widgets.createWidget(PrayerTimesEnablerWidget::class.java, R.layout.prayer_times_widget1)
        WidgetUpdater.updateWidgets(app)
        // Keyed by provider class, so each kind must receive exactly its own widget ids; a
        // repeated broadcast for one class would keep only its last id list.
        val sent = shadowOf(app).broadcastIntents.filter { it.action == AppWidgetManager.ACTION_APPWIDGET_UPDATE }
            .associate { it.component!!.className to it.getIntArrayExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS)!!.toList() }
        assertEquals(mapOf(PrayerTimesWidget::class.java.name to listOf(plain), PrayerTimesEnablerWidget::class.java.name to listOf(enabler)), sent)
    }

    @Test
    fun anActionWithTooFewPartsIsIgnored() {
        prefs.edit().putString("_16", "1|0|1").apply()
        // Parameters ride after "|" in the action; with a single parameter the receiver must leave
        // "_16" untouched.
        PrayerWidgetReceiver().onReceive(app, Intent("kdev.prayertimes.action.CHANGE_NOTIFICATION|1"))
        assertEquals("1|0|1", prefs.getString("_16", null))
        // With two parameters the change is applied, turning "1|0|1" into "0|0|1".
        PrayerWidgetReceiver().onReceive(app, Intent("kdev.prayertimes.action.CHANGE_NOTIFICATION|7|1"))
        assertEquals("0|0|1", prefs.getString("_16", null))
    }
}
