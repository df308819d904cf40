package kdev.prayertimes.prayerManager

import androidx.core.os.UserManagerCompat
import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.content.BroadcastReceiver
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.util.Log
import android.widget.RemoteViews
import kdev.prayertimes.R
import kdev.prayertimes.schedule.NotificationItem
import kdev.prayertimes.storage.PreferencesProvider
import kdev.prayertimes.storage.getConfig
import kdev.prayertimes.ui.widget.PrayerTimesEnablerWidget

/**
 * Handles taps on the enabler widget's notification icons. The action string carries the widget id
 * and the notification index.
 */
class PrayerWidgetReceiver: BroadcastReceiver() {
    override fun onReceive(context: Context?, intent: Intent?) {
        if (context == null || intent == null) {
            return
        }
        // Action format: <action>|<appWidgetId>|<notificationIndex>
        val actionParts = intent.action.split("|")
        // An action with fewer than three parts carries no widget id and no index, so it is
        // ignored.
        if (actionParts.size < 3) return
        val action = actionParts[0]
        if (action != "kdev.prayertimes.action.CHANGE_NOTIFICATION") {
            return
        }

        // Parts 1 and 2 must parse as integers. A value of -1 in either part is dropped in
        // updateNotification.
        val appWidgetId = actionParts[1].toInt()
        val notificationIndex = actionParts[2].toInt()
        if (!UserManagerCompat.isUserUnlocked(context)) {
            return
        }
        updateNotification(context, appWidgetId, notificationIndex)
    }

    private fun updateNotification(context: Context, appWidgetId: Int, notificationIndex: Int) {
        Log.e("alarm recevier", notificationIndex.toString())
        val preferences = PreferencesProvider.getPreferences(context)
        // -1 marks a missing widget id or index, and nothing is changed.
        if (appWidgetId != -1 && notificationIndex != -1) {
            val notificationSetting: NotificationItem? = getNotificationSetting(preferences, notificationIndex)
            notificationSetting?.run {

                val views = RemoteViews(context.packageName, R.layout.prayer_times_widget1)
                // The icon is chosen from the state before the flip below, so it shows the state
                // the tap is about to change.
                views.setImageViewResource(getNotificationViewId(notificationIndex), if(isEnabled) R.drawable.ic_disable_notif else R.drawable.ic_active_notif)
                // The template is set again so the next tap sends the same id and index.
                views.setPendingIntentTemplate(getNotificationViewId(notificationIndex), createNotificationIntent(context, appWidgetId, notificationIndex))
                val widget = ComponentName(context, PrayerTimesEnablerWidget::class.java)
                // This updates every PrayerTimesEnablerWidget instance, not only appWidgetId.
                AppWidgetManager.getInstance(context).updateAppWidget(widget, views)

                // The value is flipped after the view update and then saved in the same
                // config-string form that getNotificationSetting reads.
                isEnabled = !isEnabled
                saveNotificationSetting(preferences, notificationIndex, toConfig())
            }
        }
    }

    private fun saveNotificationSetting(preferences: SharedPreferences, notificationIndex: Int, newSettings: String) {
        // These keys must match getNotificationSetting. Indexes 0..4 map to _14, _16, _17, _18 and
        // _19, and _15 is skipped.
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

    private fun createNotificationIntent(context: Context, appWidgetId: Int, notificationIndex: Int): PendingIntent {
        val intent = Intent(context, PrayerWidgetReceiver::class.java).apply {
            action = "kdev.prayertimes.action.CHANGE_NOTIFICATION|$appWidgetId|$notificationIndex" }
        // Request code and flags are both 0. Intents are still told apart because each index
        // produces a different action string.
        return PendingIntent.getBroadcast(context, 0, intent, 0)
    }

    /**
     * An index outside 0..4 yields 0 rather than a view id.
     */
    private fun getNotificationViewId(notificationIndex: Int): Int {
        return when(notificationIndex) {
            0 -> R.id.fajrNoti
            1 -> R.id.dhuhrNoti
            2 -> R.id.asrNoti
            3 -> R.id.maghribNoti
            4 -> R.id.ishaNoti
            else -> 0
        }
    }

    /**
     * Returns null for an index outside 0..4 without reading preferences.
     */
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
