/*
 * Asks both prayer-time widget types to refresh, the plain one before the enabler one.
 */
package kdev.prayertimes.prayerManager

import android.content.Context
import kdev.prayertimes.ui.widget.PrayerTimesEnablerWidget
import kdev.prayertimes.ui.widget.PrayerTimesWidget

object WidgetUpdater {
    fun updateWidgets(context: Context) {
        PrayerTimesWidget.requestUpdate(context)
        PrayerTimesEnablerWidget.requestUpdate(context)
    }
}
