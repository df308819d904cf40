/*
 * First-run setup screen. On creation, if flag "_30" is true (also its default), it resets
 * defaults and shows a setup pager with swiping turned off, so pages change only through the
 * adapter's callbacks; otherwise it goes straight to MainActivity. currentPage rises or falls on
 * each callback depending on whether pages run left to right or reversed. Finishing setup
 * reschedules alarms, sets "reset_noti" and opens MainActivity. Each resume requests fine location
 * unless fine or coarse location is already granted, and a denied request opens the app's system
 * settings page.
 */
package kdev.prayertimes.activity

import android.Manifest
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import androidx.appcompat.app.AppCompatActivity
import androidx.core.content.ContextCompat
import kdev.prayertimes.R
import kdev.prayertimes.adapter.SetupPagerAdapter
import kdev.prayertimes.prayerManager.PrayerBootReceiver
import kdev.prayertimes.schedule.DefaultPreferences
import kdev.prayertimes.storage.PreferencesProvider
import kdev.prayertimes.ui.MyPager

class SplashActivity : AppCompatActivity(), SetupPagerAdapter.PageCallbacks {

    private lateinit var pager: MyPager
    private lateinit var adapter: SetupPagerAdapter
    /**
     * Index the pager shows. Every page callback keeps it in step.
     */
    private var currentPage = 0

    private fun setupPager(leftToRight: Boolean) {

        // Left to right starts at page 0; right to left at page 3, where the reversed order begins.
        currentPage = if (leftToRight) 0 else 3

        pager.setPagingEnabled(false)
        pager.setCurrentItem(currentPage)
        pager.offscreenPageLimit = 1

        adapter = SetupPagerAdapter(leftToRight, supportFragmentManager)

        // The current item is set again once the adapter is attached, so the pager opens at
        // currentPage.
        pager.adapter = adapter
        pager.setCurrentItem(currentPage)
    }

    /**
     * Returns true only when a request was made: on Android M or later, with neither fine nor
     * coarse location granted. Only fine location is requested, under code 100, which
     * onRequestPermissionsResult matches.
     */
    private fun checkPermissions(): Boolean {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
            && ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_FINE_LOCATION
          ) != PackageManager.PERMISSION_GRANTED
          && ContextCompat.checkSelfPermission(
            this,
            Manifest.permission.ACCESS_COARSE_LOCATION
          ) != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
              arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
              100
            )

            return true
        }

        return false
    }

    private fun launchMain() {
        // The splash screen finishes after starting MainActivity, so going back does not return to
        // it.
        startActivity(Intent(this, MainActivity::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        finish()
    }

    /**
     * Next means a higher index left to right and a lower one when reversed. For example, reversed
     * from page 3, next shows page 2.
     */
    override fun onNextPage() {
        if (adapter.leftToRight)
            currentPage++
        else
            currentPage--
        pager.setCurrentItem(currentPage)
    }

    /**
     * Reverses the page order and jumps to page 3 without animation; ignored when already right to
     * left.
     */
    override fun onRightToLeft() {
        if (!adapter.leftToRight) return

        adapter.leftToRight = false

        currentPage = 3
        pager.setCurrentItem(3, false)
    }

    override fun onSetupDone() {

        val prayerBoot = PrayerBootReceiver()

        prayerBoot.rescheduleAlarms(this.applicationContext)

        // "reset_noti" is written as true only after alarms are rescheduled, and apply saves it
        // asynchronously.
        PreferencesProvider.getPreferences(this).edit().putBoolean("reset_noti", true)
          .apply()
        launchMain()
        finish()
    }

    /**
     * Mirror of onRightToLeft: restores the left-to-right order at page 0; ignored when already left
     * to right.
     */
    override fun onLeftToRight() {
        if (adapter.leftToRight)
            return
        else {
            adapter.leftToRight = true
        }

        currentPage = 0
        pager.setCurrentItem(0, false)
    }

    /**
     * Moves the opposite way to onNextPage. For example, left to right from page 2, previous shows
     * page 1.
     */
    override fun onPreviousPage() {
        if (adapter.leftToRight)
            currentPage--
        else
            currentPage++
        pager.setCurrentItem(currentPage)
    }

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_splash)

        val preferences = PreferencesProvider.getPreferences(this)

        // A missing "_30" counts as true, so setup runs when the flag was never written.
        if (preferences.getBoolean("_30", true)) {
            DefaultPreferences.resetDefaults(this)

            pager = findViewById(R.id.pager)

            // Left to right when "_26" is 2 (English), which is also its default.
            setupPager(preferences.getInt("_26", 2) == 2)
            // Returning here keeps the setup pager on screen instead of falling through to
            // launchMain.
            return
        }

        launchMain()
    }

    override fun onRequestPermissionsResult(
      requestCode: Int,
      permissions: Array<out String>,
      grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        if (requestCode != 100)
            return

        // An empty result counts as denied. In either case the app's system details page opens so
        // location can be granted there.
        if (grantResults.size == 0 || grantResults[0] != PackageManager.PERMISSION_GRANTED) {
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            intent.data = Uri.fromParts("package", packageName, null)
            startActivity(intent)
        }
    }

    override fun onResume() {
        super.onResume()
        // Runs on every resume, so returning from system settings without a grant asks again.
        checkPermissions()
    }
}
