/*
 * Renders a home-screen widget listing today's five prayer times, each with a notification toggle
 * icon, and highlights the row of the next prayer. onUpdate and onAppWidgetOptionsChanged load the
 * preferences, the localized resources and the current Calendar. They then call updateWidget for
 * each id, which builds RemoteViews through buildRemoteViews and hands them to AppWidgetManager.
 * Tapping a name or a time opens SplashActivity, while tapping a toggle icon sends a broadcast to
 * PrayerWidgetReceiver whose action carries the widget id and the prayer index. requestUpdate lets
 * other code trigger the same redraw through the standard update broadcast.
 */
package kdev.prayertimes.ui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.widget.RemoteViews
import java.util.Calendar
import kdev.prayertimes.R
import kdev.prayertimes.activity.SplashActivity
import kdev.prayertimes.prayerManager.PrayerWidgetReceiver
import kdev.prayertimes.schedule.NotificationItem
import kdev.prayertimes.storage.App
import kdev.prayertimes.storage.LocaleHelper
import kdev.prayertimes.storage.PreferencesProvider
import kdev.prayertimes.storage.getConfig

/**
 * Implementation of App Widget functionality.
 */
class PrayerTimesEnablerWidget : AppWidgetProvider() {

    companion object {

        /**
         * Builds the views for one widget id and pushes them; the caller supplies the preferences,
         * resources and date, so several ids can share one lookup.
         */
        internal fun updateWidget(context: Context, appWidgetManager: AppWidgetManager,
                                  appWidgetId: Int, pref: SharedPreferences, res: Resources,
                                  todayCalendar: Calendar) {

            val views = buildRemoteViews(context, todayCalendar, pref, res, appWidgetId)

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * Reads today's row from the database and the five notification flags, then fills parallel
         * five-element id lists indexed 0 for fajr through 4 for isha, so every list and the index
         * passed to getPrayerTime must follow that same order.
         */
        internal fun buildRemoteViews(context: Context, todayCalendar: Calendar,
                                      pref: SharedPreferences, res: Resources,
                                      appWidgetId: Int): RemoteViews {

            // Initialized before App.databaseHelper is read, because a widget broadcast can be
            // handled without any activity having started.
            App.getApp(context)
            // Calendar.MONTH is zero-based, so on 5 March this passes month 2 and day 5.
            val todayPrayerTimes = App.databaseHelper.getPrayerTimes(context,
                    todayCalendar.get(Calendar.MONTH),
                    todayCalendar.get(Calendar.DAY_OF_MONTH),
                    todayCalendar.get(Calendar.YEAR))

            val configIds = listOf(R.id.fajrBcg, R.id.dhuhrBcg, R.id.asrBcg, R.id.maghribBcg, R.id.ishaBcg)
            val prayerNameIds = listOf(R.id.fajrTxt, R.id.duhrTxt, R.id.asrTxt, R.id.maghribTxt, R.id.ishaTxt)
            val prayerNameStringIds = listOf(R.string.fajr, R.string.dhuhr, R.string.asr, R.string.maghrib, R.string.isha)
            val notificationIds = listOf(R.id.fajrNoti, R.id.dhuhrNoti, R.id.asrNoti, R.id.maghribNoti, R.id.ishaNoti)
            val prayerTimeIds = listOf(R.id.fajrTime, R.id.duhrTime, R.id.asrTime, R.id.maghribTime, R.id.ishaTime)
            // Each flag is read from its own preference key in the same fajr-to-isha order as the
            // id lists, so entry 2 here decides the icon shown on asrNoti.
            val notificationItems = listOf(
                    NotificationItem.parseEnabled(pref.getConfig("_14")),
                    NotificationItem.parseEnabled(pref.getConfig("_16")),
                    NotificationItem.parseEnabled(pref.getConfig("_17")),
                    NotificationItem.parseEnabled(pref.getConfig("_18")),
                    NotificationItem.parseEnabled(pref.getConfig("_19")))

            val views = RemoteViews(context.packageName, R.layout.prayer_times_widget1)

            val prayerIntent = Intent(context, SplashActivity::class.java)
            prayerIntent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            // One activity PendingIntent with request code 0 is shared by every name view and
            // every time view.
            val pendingIntent = PendingIntent.getActivity(context, 0, prayerIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            prayerNameIds.indices.forEach {
                // Two fixed substrings are removed from the localized name before it is shown.
                views.setTextViewText(prayerNameIds[it], res.getString(prayerNameStringIds[it]).replace("بانگی", "").replace("أذان", ""))
                views.setTextViewText(prayerTimeIds[it], todayPrayerTimes.getPrayerTime(it, true))
                views.setImageViewResource(notificationIds[it], if (notificationItems[it]) R.drawable.ic_active_notif else R.drawable.ic_disable_notif)
                //set prayer name intent
                views.setOnClickPendingIntent(prayerNameIds[it], pendingIntent)
                //set prayer time intent
                views.setOnClickPendingIntent(prayerTimeIds[it], pendingIntent)
                //set notification enable disable intent
                views.setOnClickPendingIntent(notificationIds[it], createNotificationIntent(context, appWidgetId, it))
                //set background to all configs transparent
                views.setInt(configIds[it], "setBackgroundResource", 0)
                // Every row is first reset to a transparent background and black text, so after
                // the loop only the next prayer's row, set below, stands out.
                views.setTextColor(prayerNameIds[it], Color.BLACK)
                views.setTextColor(prayerTimeIds[it], Color.BLACK)
            }

            val preferenceHolder = PreferencesProvider.getPreferences(context)
            //chose background
            val resourceId = preferenceHolder.getInt("_25", R.drawable.bg_4)
            // When the key is absent the stored choice defaults to bg_4, which
            // getBackgroundResource turns into widget_bcg4.
            val background = getBackgroundResource(resourceId)

            // choose next prayer based on current prayer time
            val currentTime = todayPrayerTimes.getNextPrayerSkippingSunrise(true)

            //change background on next prayer config
            views.setInt(configIds[currentTime.position], "setBackgroundResource", background)
            // position indexes the five-element lists directly, so it must lie in 0..4; any other
            // value throws, and the callers' catch blocks drop that update.
            views.setTextColor(prayerNameIds[currentTime.position], Color.WHITE)
            views.setTextColor(prayerTimeIds[currentTime.position], Color.WHITE)
            return views
        }

        private fun createNotificationIntent(context: Context, appWidgetId: Int,
                                             configNumber: Int): PendingIntent {
            // The action embeds the widget id and the prayer index, so widget 12 with asr gives
            // "kdev.prayertimes.action.CHANGE_NOTIFICATION|12|2". Because the action counts in
            // Intent equality, each icon gets its own PendingIntent even though all of them use
            // request code 0.
            val intent = Intent(context, PrayerWidgetReceiver::class.java)
            intent.action = "kdev.prayertimes.action.CHANGE_NOTIFICATION" + "|" +
                    appWidgetId + "|" + configNumber
            return PendingIntent.getBroadcast(context, 0, intent, 0)
        }

        /**
         * Broadcasts the framework update action with every id currently placed for this provider,
         * so AppWidgetProvider routes it to onUpdate. With no widgets placed the id array is empty
         * and nothing is redrawn, and any exception is swallowed.
         */
        internal fun requestUpdate(context: Context) {
            try {
                val intent = Intent(context, PrayerTimesEnablerWidget::class.java)
                intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager
                        .getInstance(context).getAppWidgetIds(ComponentName(context, PrayerTimesEnablerWidget::class.java)))
                context.sendBroadcast(intent)
            } catch (ignored: Exception) {
            }
        }

        private fun getBackgroundResource(resId: Int): Int {
            // Maps the user's background choice to the matching widget drawable; for example bg_2
            // gives widget_bcg2, while bg_4 and any unlisted value fall to widget_bcg4.
            return when (resId) {
                R.drawable.bg_1 -> R.drawable.widget_bcg1
                R.drawable.bg_2 -> R.drawable.widget_bcg2
                R.drawable.bg_3 -> R.drawable.widget_bcg3
                R.drawable.bg_5 -> R.drawable.widget_bcg5
                R.drawable.bg_6 -> R.drawable.widget_bcg6
                else -> R.drawable.widget_bcg4
            }
        }
    }

    /**
     * Only delegates, so AppWidgetProvider still dispatches update and options-changed broadcasts
     * to the methods below.
     */
    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager,
                          appWidgetIds: IntArray) {
        // A single try wraps the whole loop, so an exception for one id leaves the later ids
        // unrefreshed.
        try {
            App.getApp(context)
            val preferences = PreferencesProvider.getPreferences(context)
            val savedLanguage = LocaleHelper.getSavedLanguage(context)
            // A fixed language code is used when none has been saved.
            val res = LocaleHelper.getLocalizedResources(context, savedLanguage
                    ?: "_27")
            // One Calendar is taken before the loop, so every widget in this pass shows the same
            // day.
            val today = Calendar.getInstance()
            // There may be multiple widgets active, so update all of them
            for (appWidgetId in appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId, preferences, res, today)
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onEnabled(context: Context) {
        // Enter relevant functionality for when the first widget is created
    }

    override fun onDisabled(context: Context) {
        // Enter relevant functionality for when the last widget is disabled
    }

    /**
     * Redraws a widget after its size or options change, using the same setup as onUpdate; a call
     * with a null context or manager does nothing.
     */
    override fun onAppWidgetOptionsChanged(context: Context?, manager: AppWidgetManager?, appWidgetId: Int, newOptions: Bundle?) {
        if (context != null && manager != null)
            try {
                App.getApp(context)
                val preferences = PreferencesProvider.getPreferences(context)
                val savedLanguage = LocaleHelper.getSavedLanguage(context)
                val res = LocaleHelper.getLocalizedResources(context, savedLanguage
                        ?: "_27")
                val today = Calendar.getInstance()
                updateWidget(context, manager, appWidgetId, preferences, res, today)
            } catch (ignored: Exception) {
            }
    }
}
