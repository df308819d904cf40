/*
 * Robolectric tests for the onboarding pager shown by SplashActivity. start builds the activity
 * and idles; shown asks the pager adapter for the fragment at the current index, page gives that
 * fragment's view, and tap clicks a view on the current page and then idles so any page change
 * finishes. The tests walk the pages to MainActivity, check that a language choice flips the page
 * order, and exercise the location picker dialog, including its delayed search filter.
 */
package kdev.prayertimes

import android.os.Looper
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.activity.MainActivity
import kdev.prayertimes.activity.SplashActivity
import kdev.prayertimes.onboarding.AthanNotificationFragment
import kdev.prayertimes.onboarding.LanguageFragment
import kdev.prayertimes.onboarding.LocationFragment
import kdev.prayertimes.onboarding.SetupCompleteFragment
import kdev.prayertimes.storage.LocaleHelper
import kdev.prayertimes.ui.MyPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.time.Duration

class SetupWizardTest : AppTestBase() {
    private lateinit var splash: SplashActivity
    /**
     * Looked up on every access, so it is only valid after start has run.
     */
    private val pager get() = splash.findViewById<MyPager>(R.id.pager)

    private fun start() {
        splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        idle()
    }

    /** The page the pager shows (instantiateItem hands back the fragment it already holds). */
    private fun shown() = pager.adapter!!.instantiateItem(pager, pager.currentItem) as Fragment

    private fun page() = shown().requireView()

    private fun pageIs(type: Class<out Fragment>) = assertTrue(type.isInstance(shown()))

    private fun tap(id: Int) {
        page().findViewById<android.view.View>(id).performClick()
        idle()
    }

    @Test
    fun walksFromTheLanguagePageToMainActivity() {
        start()
        pageIs(LanguageFragment::class.java)
        // On the language page, the e button and then next lead to the location page.
        tap(R.id.e)
        tap(R.id.next)
        pageIs(LocationFragment::class.java)
        assertEquals("Sulaymaniyah", page().findViewById<TextView>(R.id.select_loc).text)
        tap(R.id.next)
        pageIs(AthanNotificationFragment::class.java)
        assertEquals(twelveHour(dbTimes("Sulaymaniyah")[3]), page().findViewById<TextView>(R.id.asrTime).text)
        tap(R.id.asrSound)
        // Each asrSound tap rewrites _17: the first tap stores 0|0|1 and the second 1|0|1, so only
        // the first field differs between them.
        assertEquals("0|0|1", prefs.getString("_17", null))
        tap(R.id.asrSound)
        assertEquals("1|0|1", prefs.getString("_17", null))
        tap(R.id.next)
        pageIs(SetupCompleteFragment::class.java)
        tap(R.id.next)
        // Finishing the last page stores _30 as false; SplashActivityTest shows that this sends
        // later launches straight to MainActivity.
        assertFalse(prefs.getBoolean("_30", true))
        assertTrue(prefs.getBoolean("reset_noti", false))
        assertTrue(started(MainActivity::class.java))
    }

    @Test
    fun kurdishAndArabicTurnThePagesToReverseOrderAndEnglishTurnsThemBack() {
        start()
        tap(R.id.k)
        assertEquals(0, prefs.getInt("_26", -1))
        assertEquals("_28", LocaleHelper.getSavedLanguage(app))
        // After k, the language page sits at index 3, the last of the pages, because the order is
        // reversed.
        assertEquals(3, pager.currentItem)
        pageIs(LanguageFragment::class.java)
        tap(R.id.next)
        pageIs(LocationFragment::class.java)
        assertEquals("شوێن", page().findViewById<TextView>(R.id.t1).text)
        // Jumps back to the language page at index 3 without animation, then idles before the next
        // tap.
        pager.setCurrentItem(3, false)
        idle()
        tap(R.id.a)
        assertEquals(1, prefs.getInt("_26", -1))
        assertEquals("_29", LocaleHelper.getSavedLanguage(app))
        tap(R.id.e)
        assertEquals(2, prefs.getInt("_26", -1))
        // With e the pages return to forward order, and the language page is at index 0 again.
        assertEquals(0, pager.currentItem)
        pageIs(LanguageFragment::class.java)
    }

    /** The location page's picker, as its button opens it. */
    private fun openDialog(): android.app.Dialog {
        start()
        tap(R.id.next)
        // The location page's select_loc button opens the picker; getLatestDialog returns the
        // dialog it showed.
        tap(R.id.select_loc)
        return ShadowDialog.getLatestDialog()
    }

    @Test
    fun aPickInTheDialogStoresTheLocationAndLabelsTheButton() {
        val dialog = openDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.location_items_recycler)
        val rows = rows(list)
        // Row 69, the last of the 70 rows, holds the default place and carries the check icon.
        assertEquals(R.drawable.ic_check, shadowOf(rows[69].findViewById<ImageView>(R.id.icon).drawable).createdFromResId)
        // Picking row 0, Erbil, writes both _10 and _9, sets _33 to 0, labels the button and
        // closes the dialog.
        rows[0].performClick()
        idle()
        assertEquals("Erbil", prefs.getString("_10", null))
        assertEquals("Erbil", prefs.getString("_9", null))
        assertEquals(0, prefs.getInt("_33", -1))
        assertEquals("Erbil", page().findViewById<TextView>(R.id.select_loc).text)
        assertFalse(dialog.isShowing)
        tap(R.id.next)
        pageIs(AthanNotificationFragment::class.java)
        assertEquals(twelveHour(dbTimes("Erbil")[3]), page().findViewById<TextView>(R.id.asrTime).text)
    }

    @Test
    fun theSearchFiltersByNameIgnoringCaseAndAnEmptyTextRestoresTheList() {
        val dialog = openDialog()
        val list = dialog.findViewById<RecyclerView>(R.id.location_items_recycler)
        // Upper-case input still matches, because case is ignored.
        dialog.findViewById<EditText>(R.id.search).setText("SULAY")
        val rows = rows(list)
        assertEquals(1, rows.size)
        assertEquals("Sulaymaniyah", rows[0].findViewById<TextView>(R.id.titleTxt).text)
        assertNotNull(rows[0].findViewById<ImageView>(R.id.icon).drawable)
        dialog.findViewById<EditText>(R.id.search).setText("")
        assertEquals(70, list.adapter!!.itemCount)
        // The last of two quick edits is filtered once the 150 ms window ends.
        dialog.findViewById<EditText>(R.id.search).setText("e")
        dialog.findViewById<EditText>(R.id.search).setText("er")
        // Advances the main looper by 200 ms, past the 150 ms window, so the delayed filter runs
        // for "er".
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200))
        // The three matches keep the list's own order; Erbil matches "er" only because case is
        // ignored.
        assertEquals(listOf("Erbil", "Kermanshah", "Jerusalem"), rows(list).map { it.findViewById<TextView>(R.id.titleTxt).text })
    }
}
