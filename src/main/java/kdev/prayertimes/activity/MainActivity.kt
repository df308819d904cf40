/*
 * Hosts the main screen: a bottom tab bar that swaps one of four fragments into mainContent, over
 * a background image read from preference "_25". The base context is wrapped by
 * LocaleHelper.localizeWithDefault so that resources follow the chosen language. Alarms are
 * rescheduled once, while the "reset_noti" flag is unset, and widgets are refreshed on every
 * creation. The companion flag backgroundChanged makes onResume reload the background image.
 */
package kdev.prayertimes.activity

import android.content.Context
import android.os.Bundle
import android.widget.ImageView
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import kdev.prayertimes.R
import kdev.prayertimes.fragments.AthkarFragment
import kdev.prayertimes.fragments.PrayerTimesFragment
import kdev.prayertimes.fragments.QiblaFragment
import kdev.prayertimes.prayerManager.PrayerBootReceiver
import kdev.prayertimes.prayerManager.WidgetUpdater
import kdev.prayertimes.storage.LocaleHelper
import kdev.prayertimes.storage.PreferencesProvider
import kdev.prayertimes.ui.BottomTabBar

class MainActivity : AppCompatActivity(), BottomTabBar.OnTabSelectedListener, PrayerTimesFragment.PrayerViewsCallback {

    private lateinit var navigation : BottomTabBar
    private lateinit var mainBackground : ImageView
    /**
     * -1 matches none of the tabs 0 to 3, so the first onTabSelected call always shows a fragment.
     */
    private var currentTab = -1

    override fun attachBaseContext(newBase: Context?) {
        // Only a non-null context is passed to localizeWithDefault. A null context goes to super
        // unchanged.
        if (newBase == null) {
            super.attachBaseContext(newBase)
        }
        else {
            super.attachBaseContext(LocaleHelper.localizeWithDefault(newBase))
        }
    }

    override fun onTabSelected(tab: Int) {
        if (currentTab == tab)
            return
        // Tabs map as follows: 0 is Qibla, 1 is evening athkar, 2 is morning athkar and 3 is
        // prayer times. Any other value shows nothing but is still stored in currentTab.
        when (tab) {
            0 -> {
                showFragment(QiblaFragment())
            }
            1 -> {
                showFragment(AthkarFragment.createEveningInstance())
            }
            2 -> {
                showFragment(AthkarFragment.createMorningInstance())
            }
            3 -> {
                showFragment(PrayerTimesFragment.createInstance())
            }
        }
        currentTab = tab
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        val prefs = PreferencesProvider.getPreferences(this)
        
        // Once "reset_noti" is set to true, later launches skip the reschedule.
        if (!prefs.getBoolean("reset_noti", false)) {
            val bootReceiver = PrayerBootReceiver()
            bootReceiver.rescheduleAlarms(applicationContext)
            prefs.edit().putBoolean("reset_noti", true).apply()
        }
        
        WidgetUpdater.updateWidgets(this)

        navigation = BottomTabBar(applicationContext, findViewById(R.id.bottom_nav), this)
        mainBackground = findViewById(R.id.mainBcg)
        var image = prefs.getInt("_25", -1)
        
        // -1 marks that no background was saved. bg_4 is then stored so that later reads,
        // including the default in BackgroundActivity, see the same image.
        if (image == -1) {
            prefs.edit().putInt("_25", R.drawable.bg_4).apply()
            image = R.drawable.bg_4
        }
        mainBackground.setImageResource(image)
        
    }

    override fun onResume() {
        super.onResume()

        val prefs = PreferencesProvider.getPreferences(applicationContext)

        // The image is reloaded only while backgroundChanged is true. This class never sets the
        // flag back to false.
        if (backgroundChanged) {
            var image = prefs.getInt("_25", -1)
            if (image == -1) {
                prefs.edit().putInt("_25", R.drawable.bg_4).apply()
                image = R.drawable.bg_4
            }
            findViewById<ImageView>(R.id.mainBcg).setImageResource(image)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
    }
    
    private fun showFragment(fragment: Fragment) {
        val ft = supportFragmentManager.beginTransaction()
        // Fragments created by onTabSelected are new instances, so for them isAdded is false and
        // the replace goes ahead.
        if (fragment.isAdded)
            return
        ft.replace(R.id.mainContent, fragment)
        ft.commit()
    }

    companion object {
        var backgroundChanged = false
    }

}
