/*
 * Drives the panel's countdown display. Each tick writes the remaining time as hours, minutes and
 * seconds into the panel's countdown view. On finish it clears the panel's timer and reloads the
 * schedule when the panel has never refreshed or its last refresh is at least 15 minutes old.
 */
package kdev.prayertimes.home

import android.os.CountDownTimer
import java.util.Locale
import java.util.concurrent.TimeUnit

class PrayerCountdownTimer internal constructor(private val panel: PrayerTimesPanel,
                                   private val totalMillis: Long,
                                   millisInFuture: Long, countDownInterval: Long) : CountDownTimer(millisInFuture, countDownInterval) {

    override fun onFinish() {
        panel.cancelCountdown()
        if (panel.lastUpdate <= 0) {
            panel.refreshSchedule()
        } else {
            if (System.currentTimeMillis() - panel.lastUpdate >= (15 * 60 * 1000)) {
                panel.refreshSchedule()
            }
        }
    }

    /**
     * Each field keeps only its remainder, so 3,725,000 ms shows as 01:02:05.
     */
    override fun onTick(millisUntilFinished: Long) {
        panel.countdownView.text = String.format(Locale.ENGLISH, "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millisUntilFinished),
                TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished) - TimeUnit.HOURS.toMinutes(
                        TimeUnit.MILLISECONDS.toHours(millisUntilFinished)),
                TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished) - TimeUnit.MINUTES.toSeconds(
                        TimeUnit.MILLISECONDS.toMinutes(millisUntilFinished)))
                .trim()
    }
}
