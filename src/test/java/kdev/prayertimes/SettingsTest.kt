/*
 * Robolectric tests for the settings screens and their effect on the prayer-times tab. Each menu
 * is a RecyclerView: rows gives its row views, titled picks a row by its titleTxt text, and
 * clickMenu taps that title on the settings screen. A click does not run the activity it starts;
 * the test reads the recorded intent from startedActivities and, where needed, builds the next
 * activity from that intent. Changes are then checked in the stored preferences and, after
 * MainActivity is built or resumed, in what the tab shows.
 */
package kdev.prayertimes

import android.content.Intent
import android.content.pm.ActivityInfo
import android.content.pm.ResolveInfo
import android.net.Uri
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.activity.BackgroundActivity
import kdev.prayertimes.activity.ExplainActivity
import kdev.prayertimes.activity.LanguageActivity
import kdev.prayertimes.activity.LocationActivity
import kdev.prayertimes.activity.MainActivity
import kdev.prayertimes.activity.NotificationsActivity
import kdev.prayertimes.activity.SettingsActivity
import kdev.prayertimes.activity.TimeSettingActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class SettingsTest : AppTestBase() {

    private fun list(activity: android.app.Activity, id: Int) = rows(activity.findViewById<RecyclerView>(id))

    /**
     * The safe call skips rows that have no titleTxt view; first throws if no row matches the
     * title.
     */
    private fun titled(rows: List<View>, title: String) = rows.first { it.findViewById<TextView>(R.id.titleTxt)?.text == title }

    private fun clickMenu(settings: SettingsActivity, title: String) =
        titled(list(settings, R.id.setting_items_recycler), title).findViewById<View>(R.id.titleTxt).performClick()

    @Test
    fun aLocationPickedFromTheSettingsChangesThePrayerTimesTab() {
        atLocalTime(10, 0)
        // Kept as a controller so the same MainActivity can be paused and resumed after the pick.
        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        mainController.get().findViewById<View>(R.id.settings).performClick()
        assertTrue(started(SettingsActivity::class.java))
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        clickMenu(settings, "Location")
        // single() fails unless exactly one started intent is seen.
        val intent = startedActivities().single()
        val location = Robolectric.buildActivity(LocationActivity::class.java, intent).setup().get()
        // Picking Erbil stores the name under _10 and 0 under _33.
        titled(list(location, R.id.location_items_recycler), "Erbil").performClick()
        assertEquals("Erbil", prefs.getString("_10", null))
        assertEquals(0, prefs.getInt("_33", -1))

        // Pausing and resuming makes MainActivity read the stored location again; idle lets the
        // reload finish before the views are checked.
        mainController.pause().resume()
        idle()
        val main = mainController.get()
        assertEquals("Erbil", main.findViewById<TextView>(R.id.locationName).text)
        assertEquals(twelveHour(dbTimes("Erbil")[0]), main.findViewById<TextView>(R.id.fajrTime).text)
    }

    @Test
    fun eachMenuRowStartsItsScreenOrIntent() {
        val settings = Robolectric.buildActivity(SettingsActivity::class.java).setup().get()
        // These four rows start an activity that is checked by class name; the share and feedback
        // rows are checked further down through a wrapped intent.
        for ((title, screen) in listOf("Location" to LocationActivity::class.java, "Notifications" to NotificationsActivity::class.java,
                "Background" to BackgroundActivity::class.java, "Language" to LanguageActivity::class.java)) {
            clickMenu(settings, title)
            assertEquals(screen.name, startedActivities().single().component!!.className)
        }
        clickMenu(settings, "Tell a friend")
        // The started intent carries the real share intent under EXTRA_INTENT, as a chooser intent
        // does.
        val share = startedActivities().single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals(Intent.ACTION_SEND, share.action)
        assertEquals(settings.getString(R.string.share_content), share.getStringExtra(Intent.EXTRA_TEXT))
        clickMenu(settings, "Feedback")
        val mail = startedActivities().single().getParcelableExtra<Intent>(Intent.EXTRA_INTENT)!!
        assertEquals("mailto", mail.data!!.scheme)
        // Robolectric does not check here whether anything resolves an intent, so the market
        // intent is recorded as started.
        clickMenu(settings, "Rate the app")
        assertEquals("market", startedActivities().single().data!!.scheme)

        // Without a store app the web page opens.
        val web = Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=kdev.prayertimes"))
        shadowOf(app.packageManager).addResolveInfoForIntent(web, ResolveInfo().apply {
            activityInfo = ActivityInfo().apply { packageName = "web"; name = "Browser" } })
        // With activity checks on, Robolectric throws for intents that nothing resolves, so the
        // market intent fails and only the web intent registered above can start.
        shadowOf(app).checkActivities(true)
        clickMenu(settings, "Rate the app")
        assertEquals("https", startedActivities().single().data!!.scheme)

        // Row 8 is reached by position rather than by title; it starts ExplainActivity.
        settings.onItemClicked(8)
        val explain = Robolectric.buildActivity(ExplainActivity::class.java, startedActivities().single()).setup().get()
        assertEquals(explain.getString(R.string.explain), explain.content.text)
    }

    @Test
    fun stepperClampsAtThirtyEitherWayAndStoresItsKey() {
        val screen = Robolectric.buildActivity(TimeSettingActivity::class.java).setup().get()
        val rows = list(screen, R.id.adjustment_items_recycler)
        val fajr = titled(rows, "Fajr")
        // 31 taps from 0 stop at 30; the fajr offset is stored under _2.
        repeat(31) { fajr.findViewById<View>(R.id.plus).performClick() }
        assertEquals(30, prefs.getInt("_2", 0))
        assertEquals("30", fajr.findViewById<TextView>(R.id.minute).text)
        // 61 taps from +30 pass 60 steps to −30, and the last tap is clamped.
        repeat(61) { fajr.findViewById<View>(R.id.minus).performClick() }
        assertEquals(-30, prefs.getInt("_2", 0))
        titled(rows, "Isha").findViewById<View>(R.id.minus).performClick()
        // The isha offset is stored under _7, and a single tap down gives −1.
        assertEquals(-1, prefs.getInt("_7", 0))
    }

    @Test
    fun switchRegionNameAndOffsetsChangeWhatTheTabShows() {
        atLocalTime(10, 0)
        val screen = Robolectric.buildActivity(TimeSettingActivity::class.java).setup().get()
        val rows = list(screen, R.id.adjustment_items_recycler)
        // Rows are reached by position: row 1 holds the switch, row 2 the base location, and row 3
        // the region name field.
        rows[1].findViewById<Switch>(R.id.switch_view).performClick()
        rows[3].findViewById<EditText>(R.id.region_name).setText("Bakrajo")
        // Bound again, the rows keep the switch and the name as edited.
        screen.findViewById<RecyclerView>(R.id.adjustment_items_recycler).adapter!!.notifyDataSetChanged()
        val rebound = list(screen, R.id.adjustment_items_recycler)
        assertTrue(rebound[1].findViewById<Switch>(R.id.switch_view).isChecked)
        assertEquals("Bakrajo", rebound[3].findViewById<EditText>(R.id.region_name).text.toString())
        // One tap adds a single minute to the asr offset.
        titled(rows, "Asr").findViewById<View>(R.id.plus).performClick()
        assertEquals("Sulaymaniyah", rows[2].findViewById<TextView>(R.id.base_on).text)
        rows[2].findViewById<View>(R.id.base_on).performClick()
        // Tapping the base location starts LocationActivity with _11 set to true.
        assertTrue(startedActivities().single().getBooleanExtra("_11", false))

        val mainController = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val main = mainController.get()
        assertEquals("Bakrajo", main.findViewById<TextView>(R.id.locationName).text)
        // The expected asr is the database time plus one minute, for example 15:59 → 959 + 1 = 960
        // minutes → 16:00.
        val (hour, minute) = dbTimes("Sulaymaniyah")[3].split(":").map { it.toInt() }
        val asr = hour * 60 + minute + 1
        assertEquals(twelveHour("%02d:%02d".format(asr / 60, asr % 60)), main.findViewById<TextView>(R.id.asrTime).text)

        // Switched off on a second visit, the offsets and the region name are gone from the tab.
        val again = Robolectric.buildActivity(TimeSettingActivity::class.java).setup().get()
        list(again, R.id.adjustment_items_recycler)[1].findViewById<Switch>(R.id.switch_view).performClick()
        // The fallback of true means only a stored false passes, so the switch must have written
        // false.
        assertFalse(prefs.getBoolean("_1", true))
        mainController.pause().resume()
        idle()
        assertEquals("Sulaymaniyah", main.findViewById<TextView>(R.id.locationName).text)
        assertEquals(twelveHour(dbTimes("Sulaymaniyah")[3]), main.findViewById<TextView>(R.id.asrTime).text)
    }

    @Test
    fun searchFiltersTheLocationsAndKeepsTheCheckOnTheStoredOne() {
        val controller = Robolectric.buildActivity(LocationActivity::class.java).setup()
        val location = controller.get()
        val list = location.findViewById<RecyclerView>(R.id.location_items_recycler)
        // The search is typed in lower case, yet it still matches "Sulaymaniyah".
        location.findViewById<EditText>(R.id.search).setText("sulay")
        val rows = rows(list)
        assertEquals(listOf("Sulaymaniyah"), rows.map { it.findViewById<TextView>(R.id.titleTxt).text })
        // The check icon marks the stored location.
        assertEquals(R.drawable.ic_check, shadowOf(rows[0].findViewById<ImageView>(R.id.icon).drawable).createdFromResId)
        location.findViewById<EditText>(R.id.search).setText("")
        // Clearing the search restores all 70 cities.
        assertEquals(70, list.adapter!!.itemCount)

        location.findViewById<View>(R.id.adjustment).performClick()
        assertTrue(started(TimeSettingActivity::class.java))
        val fromAdjustment = Robolectric.buildActivity(LocationActivity::class.java,
            Intent(app, LocationActivity::class.java).putExtra("_11", true)).setup().get()
        // Opened with _11 true, the screen disables its adjustment button.
        assertFalse(fromAdjustment.findViewById<View>(R.id.adjustment).isEnabled)

        // A new base location picked there reloads this list on return, each city once.
        titled(list(fromAdjustment, R.id.location_items_recycler), "Erbil").performClick()
        controller.pause().resume()
        // After the reload the list must still hold 70 rows, with no city listed twice.
        assertEquals(70, list.adapter!!.itemCount)
    }
}
