/*
 * Binds the home screen's six prayer rows, location and next-prayer labels and a countdown to a
 * PrayerTimes schedule. setSchedule fills the rows, highlights the next prayer and starts a
 * one-second PrayerCountdownTimer. When that timer finishes it may call refreshSchedule, which
 * replays the stored schedule so the highlight and countdown move on. applyPreferences must run
 * before setSchedule, because setSchedule indexes the event names it fills.
 */
package kdev.prayertimes.home

import android.content.Context
import android.graphics.Color
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageButton
import android.widget.TextView
import kdev.prayertimes.R
import kdev.prayertimes.schedule.NextPrayerTimeInfo
import kdev.prayertimes.schedule.PrayerTimes
import kdev.prayertimes.storage.App
import kdev.prayertimes.storage.PreferencesProvider
import kdev.prayertimes.ui.CustomTextView
import java.util.Calendar

class PrayerTimesPanel(context: Context, rootView: View, private val listener: PanelListener) {

    interface PanelListener {
        fun onSettingsClick()
    }

    /**
     * Kept so refreshSchedule can replay the last schedule; null until the first setSchedule.
     */
    private var prayerSchedule: PrayerTimes? = null
    private var countdown: CountDownTimer? = null
    private var nextPrayer: NextPrayerTimeInfo? = null
    /**
     * Rows that are not next are reset to white.
     */
    private val normalColor: Int = Color.WHITE
    private val highlightColor = Color.parseColor("#FFE75C")

    private val settingsButton: ImageButton
    private val locationView: TextView
    private val nextTimeView: TextView
    /**
     * Internal so PrayerCountdownTimer can write the remaining time into it.
     */
    internal val countdownView: CustomTextView
    private val nameViews = ArrayList<TextView>()
    private val timeViews = ArrayList<TextView>()
    private val eventNames = ArrayList<String>()
    /**
     * Wall-clock time of the last refreshSchedule call; 0 means never, which PrayerCountdownTimer
     * treats as due for a refresh.
     */
    internal var lastUpdate: Long = 0

    init {
        App.getApp(context)
        val nameIds = intArrayOf(
                R.id.fajrTxt, R.id.sunriseTxt, R.id.duhrTxt, R.id.asrTxt, R.id.maghribTxt, R.id.ishaTxt)

        val timeIds = intArrayOf(
                R.id.fajrTime, R.id.sunriseTime, R.id.duhrTime, R.id.asrTime, R.id.maghribTime, R.id.ishaTime)

        val tfMedium = App.getTypeface(context, 2)
        val tfOther = App.getTypeface(context, 3)

        // Both id arrays list the same six prayers in the same order, so index i pairs a name view
        // with a time view; setSchedule and eventNames rely on that index.
        nameIds.indices.forEach { i ->
            nameViews.add(rootView.findViewById(nameIds[i]))
            val timeView = rootView.findViewById<TextView>(timeIds[i])
            timeView.typeface = tfOther
            timeViews.add(timeView)
        }

        settingsButton = rootView.findViewById(R.id.settings)
        settingsButton.setOnClickListener(SettingsClickListener(listener))
        locationView = rootView.findViewById(R.id.locationName)
        nextTimeView = rootView.findViewById(R.id.nextTime)
        countdownView = rootView.findViewById(R.id.counterTime)
        locationView.typeface = tfMedium
        nextTimeView.typeface = tfMedium
        countdownView.typeface = tfOther
    }

    private fun startCountdown() {
        // Cancelling first keeps a single timer writing to countdownView.
        cancelCountdown()
        val millisUntilFinish = computeRemainingMillis()
        // A next prayer that is already due gives zero or less, so no timer starts and the
        // countdown keeps its last text.
        if (millisUntilFinish <= 0)
            return
        countdown = PrayerCountdownTimer(this, millisUntilFinish, millisUntilFinish, 1000)
        countdown?.start()
    }

    private fun computeRemainingMillis(): Long {
        val nextPT = Calendar.getInstance()
        nextPT.time = nextPrayer?.date
        val curCal = Calendar.getInstance()
        // For a next prayer at 12:30:00 with the time now 12:00:00, this gives 1,800,000 ms.
        return nextPT.time.time - curCal.time.time
    }

    internal fun refreshSchedule() {
        lastUpdate = System.currentTimeMillis()
        // Without a stored schedule, only lastUpdate changes.
        prayerSchedule?.also { setSchedule(it) }
    }

    fun applyPreferences(context: Context) {
        val pref = PreferencesProvider.getPreferences(context)
        // With the boolean under _1 set, the label shows the string under _12; otherwise it looks
        // up the name for the stored location id, default 69.
        if (pref.getBoolean("_1", false)) {
            locationView.text = pref.getString("_12", "")
        } else {
            val locationId = pref.getInt("_33", 69)
            locationView.text = App.getLocationName(context.resources, locationId)
        }

        val bgId = pref.getInt("_25", R.drawable.bg_4)
        applyTheme(bgId)

        // Same order as the rows, so eventNames[i] names row i.
        val events = intArrayOf(R.string.event_fajr, R.string.event_sunrise, R.string.event_dhuhr,
                R.string.event_asr, R.string.event_maghrib, R.string.event_isha)
        eventNames.clear()
        events.forEach { i -> eventNames.add(context.getString(i)) }
    }

    fun applyTheme(bgId: Int) {
        // Only bg_5 switches to the alternate settings icon and #614225 text; every other
        // background gets white.
        if (bgId == R.drawable.bg_5) {
            settingsButton.setImageResource(R.drawable.ic_settings_br)
            locationView.setTextColor(Color.parseColor("#614225"))
            nextTimeView.setTextColor(Color.parseColor("#614225"))
            countdownView.setTextColor(Color.parseColor("#614225"))
        } else {
            settingsButton.setImageResource(R.drawable.ic_settings)
            locationView.setTextColor(Color.WHITE)
            nextTimeView.setTextColor(Color.WHITE)
            countdownView.setTextColor(Color.WHITE)
        }
    }

    /**
     * Also called by PrayerCountdownTimer when it finishes; with no timer running it only clears
     * the field.
     */
    fun cancelCountdown() {
        countdown?.cancel()
        countdown = null
    }

    fun setSchedule(prayerTimes: PrayerTimes) {
        this.prayerSchedule = prayerTimes
        // Resets every row before the next prayer is highlighted, so only one row keeps
        // highlightColor.
        timeViews.forEachIndexed { index, textView ->
            textView.text = prayerTimes.getPrayerTime(index)
            textView.setTextColor(normalColor)
            nameViews[index].setTextColor(normalColor)
        }

        // Its position indexes timeViews, nameViews and eventNames, so it must lie in 0..5.
        nextPrayer = prayerTimes.getNextPrayerSkippingSunrise()
        timeViews[nextPrayer!!.position].setTextColor(highlightColor)
        nameViews[nextPrayer!!.position].setTextColor(highlightColor)
        nextTimeView.text = eventNames[nextPrayer!!.position]
        // Runs last, after nextPrayer is set, since the countdown is measured to that prayer's
        // date.
        startCountdown()
    }

}
