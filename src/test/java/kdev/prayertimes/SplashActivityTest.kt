/*
 * Tests the two paths SplashActivity takes at launch: with nothing stored under _30 it opens on
 * the language page of its pager, and once _30 is stored as false it starts MainActivity and
 * finishes itself.
 */
package kdev.prayertimes

import android.widget.TextView
import kdev.prayertimes.activity.MainActivity
import kdev.prayertimes.activity.SplashActivity
import kdev.prayertimes.onboarding.LanguageFragment
import kdev.prayertimes.ui.MyPager
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric

class SplashActivityTest : AppTestBase() {

    @Test
    fun freshInstallShowsLanguagePageAndLaterLaunchesOpenMainActivity() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertEquals(0, splash.findViewById<MyPager>(R.id.pager).currentItem)
        // The language page is found among the attached fragments rather than through the pager
        // adapter.
        val page = splash.supportFragmentManager.fragments.first { it is LanguageFragment }.requireView()
        assertEquals("Choose Language", page.findViewById<TextView>(R.id.t2).text)

        // _30 set to false is the value the setup wizard stores when its last page is finished.
        prefs.edit().putBoolean("_30", false).apply()
        val again = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        assertTrue(started(MainActivity::class.java))
        assertTrue(again.isFinishing)
    }
}
