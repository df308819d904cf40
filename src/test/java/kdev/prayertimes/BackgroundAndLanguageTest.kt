/*
 * Drives BackgroundActivity and LanguageActivity through their views and checks what they leave
 * behind: preference values, the restart intent, and how a later MainActivity looks. State passes
 * between screens only through the preferences and MainActivity's static flag, which AppTestBase
 * resets before each test.
 */
package kdev.prayertimes

import android.content.Intent
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.activity.BackgroundActivity
import kdev.prayertimes.activity.LanguageActivity
import kdev.prayertimes.activity.MainActivity
import kdev.prayertimes.storage.LocaleHelper
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf

class BackgroundAndLanguageTest : AppTestBase() {

    /**
     * An icon counts as checked only when its drawable was made from ic_check; an icon with no
     * drawable is unchecked.
     */
    private fun checked(view: ImageView) = view.drawable?.let { shadowOf(it).createdFromResId == R.drawable.ic_check } ?: false

    @Test
    fun aPickedBackgroundIsStoredAndShownWhenMainActivityResumes() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup()
        idle()
        val screen = Robolectric.buildActivity(BackgroundActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.bcg_items_recycler)
        var rows = rows(list)
        // Index 0 is the header, which has no icon, so it reads false; index 4 is the background
        // selected before any tap.
        assertEquals(listOf(false, false, false, false, true, false, false), rows.map { r -> r.findViewById<ImageView>(R.id.icon)?.let(::checked) ?: false })
        rows.first { it.findViewById<TextView>(R.id.titleTxt).text == "Sand" }.performClick()
        rows = rows(list)
        assertEquals(R.drawable.bg_5, prefs.getInt("_25", 0))
        // After tapping Sand, the check moves to index 5 and its drawable id, bg_5, is stored
        // under "_25".
        assertEquals(listOf(false, false, false, false, false, true, false), rows.map { r -> r.findViewById<ImageView>(R.id.icon)?.let(::checked) ?: false })

        // Pausing and resuming makes the running MainActivity pick up the change that
        // BackgroundAdapter flagged, without recreating the activity.
        main.pause().resume()
        idle()
        assertEquals(R.drawable.bg_5, shadowOf(main.get().findViewById<ImageView>(R.id.mainBcg).drawable).createdFromResId)
        assertEquals(Color.parseColor("#614225"), main.get().findViewById<TextView>(R.id.locationName).currentTextColor)
    }

    @Test
    fun savingArabicRestartsMainActivityInArabicRightToLeftAndKurdishNamesTheCityInKurdish() {
        prefs.edit().putInt("_33", 0).apply()
        val screen = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.titleTxt2).performClick()
        screen.findViewById<View>(R.id.save).performClick()
        // Tapping titleTxt2 and then save stores 1 under "_26" and "_29" as the saved language.
        assertEquals(1, prefs.getInt("_26", -1))
        assertEquals("_29", LocaleHelper.getSavedLanguage(app))
        val restart = startedActivities().single()
        // The restart intent clears the task, so a single MainActivity remains, and the test
        // builds it from that intent.
        assertEquals(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK, restart.flags)
        val main = Robolectric.buildActivity(MainActivity::class.java, restart).setup().get()
        idle()
        assertEquals("أذان الفجر", main.findViewById<TextView>(R.id.fajrTxt).text)
        assertEquals(View.LAYOUT_DIRECTION_RTL, main.window.decorView.layoutDirection)

        val again = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        again.findViewById<View>(R.id.titleTxt1).performClick()
        again.findViewById<View>(R.id.save).performClick()
        val kurdish = Robolectric.buildActivity(MainActivity::class.java, startedActivities().single()).setup().get()
        idle()
        // Choosing titleTxt1 and saving restarts the app again; the location name then comes in
        // Kurdish.
        assertEquals("هەولێر", kurdish.findViewById<TextView>(R.id.locationName).text)
    }

    @Test
    fun theCheckFollowsTheTapAndSavingTheCurrentLanguageOnlyCloses() {
        // As the setup wizard leaves it.
        LocaleHelper.saveLanguage(app, "_27")
        val screen = Robolectric.buildActivity(LanguageActivity::class.java).setup().get()
        val icons = listOf(R.id.icon, R.id.icon2, R.id.icon3).map { screen.findViewById<ImageView>(it) }
        // With "_27" saved, the third icon starts out checked.
        assertEquals(listOf(false, false, true), icons.map(::checked))
        screen.findViewById<View>(R.id.titleTxt1).performClick()
        assertEquals(listOf(true, false, false), icons.map(::checked))
        screen.findViewById<View>(R.id.titleTxt3).performClick()
        // Returning to the third language, which is already saved, leaves nothing to apply: the
        // screen finishes, no activity starts and "_26" is never written.
        screen.findViewById<View>(R.id.save).performClick()
        assertTrue(screen.isFinishing)
        assertTrue(startedActivities().isEmpty())
        assertFalse(prefs.contains("_26"))
    }
}
