/*
 * Forwards each click to the PanelListener's onSettingsClick, ignoring the clicked view.
 */
package kdev.prayertimes.home

import android.view.View

internal class SettingsClickListener(private val listener: PrayerTimesPanel.PanelListener) : View.OnClickListener {

    override fun onClick(v: View?) {
        listener.onSettingsClick()
    }

}
