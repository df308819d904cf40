/*
 * Handles widget tap broadcasts whose action string joins the command, widget id and notification
 * index with '|'. For a matching CHANGE_NOTIFICATION action on an unlocked user, it loads the
 * NotificationItem for that index from preferences, flips its enabled flag and writes it back. It
 * then reschedules alarms and redraws the enabler widgets. Indices 0 to 4 map to fixed preference
 * keys, and reading and writing use the same mapping.
 */
package kdev.prayertimes.prayerManager

import androidx.core.os.UserManagerCompat
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import kdev.prayertimes.schedule.NotificationItem
import kdev.prayertimes.storage.PreferencesProvider
import kdev.prayertimes.storage.getConfig
import kdev.prayertimes.ui.widget.PrayerTimesEnablerWidget

class PrayerWidgetReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }
        // Action format: <action>|<appWidgetId>|<notificationIndex>
        val actionParts = intent.action.split("|")
        // An action split into fewer than three parts lacks an id or an index and is ignored.
        if (actionParts.size < 3) return
        val action = actionParts[0]
        if (action != "kdev.prayertimes.action.CHANGE_NOTIFICATION") {
            return
        }

        val appWidgetId = actionParts[1].toInt()
        val notificationIndex = actionParts[2].toInt()
        // Before the user first unlocks after boot, the toggle is skipped entirely rather than
        // deferred.
        if (!UserManagerCompat.isUserUnlocked(context)) {
            return
        }
        updateNotification(context, appWidgetId, notificationIndex)
    }

    private fun updateNotification(context: Context, appWidgetId: Int, notificationIndex: Int) {
        Log.e("alarm recevier", notificationIndex.toString())
        val preferences = PreferencesProvider.getPreferences(context)
        // Either value being -1 skips the toggle; e.g. the action
        // kdev.prayertimes.action.CHANGE_NOTIFICATION|7|2 arrives here with 7 and 2 and toggles
        // the item at index 2.
        if (appWidgetId != -1 && notificationIndex != -1) {
            val notificationSetting: NotificationItem? = getNotificationSetting(preferences, notificationIndex)
            notificationSetting?.run {

                // The value is flipped and saved in the same config-string form that
                // getNotificationSetting reads.
                isEnabled = !isEnabled
                saveNotificationSetting(preferences, notificationIndex, toConfig())
                // The alarms follow the new setting, as when NotificationsActivity closes.
                AlarmManagers().scheduleAlarms(context)
                // Every PrayerTimesEnablerWidget instance, not only appWidgetId, is redrawn in
                // full by the provider, so each keeps its names, times, highlight and icon taps.
                val manager = AppWidgetManager.getInstance(context)
                val widget = ComponentName(context, PrayerTimesEnablerWidget::class.java)
                PrayerTimesEnablerWidget().onUpdate(context, manager, manager.getAppWidgetIds(widget))
            }
        }
    }

    private fun saveNotificationSetting(preferences: SharedPreferences, notificationIndex: Int, newSettings: String) {
        // Must match the key table in getNotificationSetting, so the flipped item overwrites the
        // same entry it was read from.
        val config = when(notificationIndex) {
            0 -> "_14"
            1 -> "_16"
            2 -> "_17"
            3 -> "_18"
            4 -> "_19"
            else -> ""
        }
        preferences.edit().putString(config, newSettings).apply()
    }

    private fun getNotificationSetting(preferences: SharedPreferences, notificationIndex: Int): NotificationItem? {
        return NotificationItem.parseItem(
        when(notificationIndex) {
            0 -> preferences.getConfig("_14")
            1 -> preferences.getConfig("_16")
            2 -> preferences.getConfig("_17")
            3 -> preferences.getConfig("_18")
            4 -> preferences.getConfig("_19")
            else -> return null
        })
    }
}
