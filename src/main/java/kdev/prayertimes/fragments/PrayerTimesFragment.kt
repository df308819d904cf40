/*
 * Shows today's prayer schedule in a PrayerTimesPanel and keeps it current across pause and
 * resume. onViewCreated builds the panel with this fragment as its listener. Each onResume then
 * loads the schedule from App.databaseHelper, reapplying panel preferences and reading fresh data
 * on the first resume or when the shared needsReload flag is set. After that it applies the stored
 * background when MainActivity.backgroundChanged is set. onPause stops the panel's countdown, and
 * settings clicks from the panel open SettingsActivity.
 */
package kdev.prayertimes.fragments

import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import kdev.prayertimes.R
import kdev.prayertimes.activity.MainActivity
import kdev.prayertimes.activity.SettingsActivity
import kdev.prayertimes.home.PrayerTimesPanel
import kdev.prayertimes.schedule.PrayerTimes
import kdev.prayertimes.storage.App
import kdev.prayertimes.storage.PreferencesProvider
import java.util.Calendar

/**
 * Shows today's prayer times.
 */
class PrayerTimesFragment : Fragment(), PrayerTimesPanel.PanelListener {

    /**
     * Assigned in onViewCreated; onPause and onResume use it, and the fragment lifecycle runs them
     * after view creation.
     */
    private lateinit var prayerViews: PrayerTimesPanel
    /**
     * True until the first loadPrayerTimes, so the first resume always reapplies preferences and
     * reads fresh data.
     */
    private var pendingLoad = true
    /**
     * Cached schedule, kept across resumes and replaced only when it is null or a reload is
     * forced.
     */
    private var prayerTimes: PrayerTimes? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.prayer_times, container, false)
    }

    override fun onSettingsClick() {
        val parent = activity ?: return
        val intent = Intent(parent, SettingsActivity::class.java)
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        parent.startActivityFromFragment(this, intent, 0)
    }

    override fun onPause() {
        super.onPause()
        prayerViews.cancelCountdown()
    }

    override fun onResume() {
        super.onResume()
        loadPrayerTimes(pendingLoad || needsReload)
        applyBackground()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val ctx = context ?: return

        App.getApp(ctx)
        prayerViews = PrayerTimesPanel(ctx, view, this)
    }

    private fun loadPrayerTimes(forceReload: Boolean) {
        val ctx = context ?: return

        if (forceReload) {
            prayerViews.applyPreferences(ctx)
        }

        if (prayerTimes == null || forceReload) {
            val cal = Calendar.getInstance()
            // Calendar.MONTH is zero-based, so January is passed as 0.
            prayerTimes = App.databaseHelper
                .getPrayerTimes(ctx, cal[Calendar.MONTH], cal[Calendar.DATE], cal[Calendar.YEAR])
        }

        prayerTimes?.let { schedule ->
            prayerViews.setSchedule(schedule)
        }

        // Once both flags are cleared, later resumes reuse the cached schedule until needsReload
        // is set again. Because that flag lives in the companion, any code can set it for every
        // instance.
        pendingLoad = false
        needsReload = false
    }

    private fun applyBackground() {
        val ctx = context ?: return

        // The shared flag is cleared after applying, so each change sets the background once.
        if (MainActivity.backgroundChanged) {
            val id = PreferencesProvider.getPreferences(ctx).getInt(
                "_25", R.drawable.bg_4
            )
            prayerViews.applyTheme(id)
            MainActivity.backgroundChanged = false
        }
    }

    interface PrayerViewsCallback

    companion object {

        // Forces the prayer times to be reloaded on the next resume.
        var needsReload: Boolean = true

        fun createInstance(): PrayerTimesFragment = PrayerTimesFragment()
    }
}
