/*
 * Renders a read-only widget showing today's five prayer times, tinting the next prayer's row and
 * the header with the user's chosen background. onUpdate calls updateWidget for each id, which
 * resolves localized resources, reads today's times from the database, builds RemoteViews and
 * pushes them. Every name and time view opens SplashActivity, and there are no per-prayer toggles.
 * requestUpdate redraws all placed instances through the standard update broadcast.
 */
package kdev.prayertimes.ui.widget

import android.app.PendingIntent
import android.appwidget.AppWidgetManager
import android.appwidget.AppWidgetProvider
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.widget.RemoteViews
import java.util.Calendar
import kdev.prayertimes.R
import kdev.prayertimes.activity.SplashActivity
import kdev.prayertimes.storage.App
import kdev.prayertimes.storage.LocaleHelper
import kdev.prayertimes.storage.PreferencesProvider

/**
 * Implementation of App Widget functionality.
 */
class PrayerTimesWidget : AppWidgetProvider() {

    companion object {
        /**
         * Resources, preferences and the date are looked up inside this method, so each widget id
         * gets its own Calendar and lookups.
         */
        internal fun updateWidget(context: Context, appWidgetManager: AppWidgetManager, appWidgetId: Int) {
            App.getApp(context)

            val savedLanguage = LocaleHelper.getSavedLanguage(context)
            val res = LocaleHelper.getLocalizedResources(context,
                    savedLanguage ?: "_27")
            val today = Calendar.getInstance()
            // The month from Calendar is zero-based, so March is passed as 2.
            val todayPrayerTimes = App.databaseHelper.getPrayerTimes(context,
                    today.get(Calendar.MONTH),
                    today.get(Calendar.DAY_OF_MONTH),
                    today.get(Calendar.YEAR))

            // These lists run in parallel, indexed 0 for fajr through 4 for isha; getPrayerTime
            // and the position from getNextPrayerSkippingSunrise must use the same order.
            val configIds = listOf(R.id.fajrBcg, R.id.dhuhrBcg, R.id.asrBcg, R.id.maghribBcg, R.id.ishaBcg)
            val prayerNameIds = listOf(R.id.fajrTxt, R.id.dhuhrTxt, R.id.asrTxt, R.id.maghribTxt, R.id.ishaTxt)
            val prayerNameStringIds = listOf(R.string.fajr, R.string.dhuhr, R.string.asr, R.string.maghrib, R.string.isha)
            val prayerTimeIds = listOf(R.id.fajrTime, R.id.dhuhrTime, R.id.asrTime, R.id.maghribTime, R.id.ishaTime)

            val views = RemoteViews(context.packageName, R.layout.prayer_times_widget)

            val prayerIntent = Intent(context, SplashActivity::class.java)
            // A single PendingIntent with request code 0 is reused for all ten clickable views.
            val pendingIntent = PendingIntent.getActivity(context, 0, prayerIntent, PendingIntent.FLAG_UPDATE_CURRENT)

            prayerNameIds.indices.forEach {
                views.setTextViewText(prayerNameIds[it], res.getString(prayerNameStringIds[it]).replace("بانگی", "").replace("أذان", ""))
                views.setTextViewText(prayerTimeIds[it], todayPrayerTimes.getPrayerTime(it, true))
                //set prayer name intent
                views.setOnClickPendingIntent(prayerNameIds[it], pendingIntent)
                //set prayer time intent
                views.setOnClickPendingIntent(prayerTimeIds[it], pendingIntent)
                //set background to all configs transparent
                views.setInt(configIds[it], "setBackgroundResource", 0)
                // Resetting every row first leaves only the next prayer's row in white text on the
                // chosen background.
                views.setTextColor(prayerNameIds[it], Color.BLACK)
                views.setTextColor(prayerTimeIds[it], Color.BLACK)
            }

            val preferenceHolder = PreferencesProvider.getPreferences(context)
            //chose background
            val resourceId = preferenceHolder.getInt("_25", R.drawable.bg_4)
            // An absent key yields bg_4, which maps to widget_bcg4; a stored bg_3 yields
            // widget_bcg3.
            val background = getBackgroundResource(resourceId)

            // choose next prayer based on current prayer time
            val currentTime = todayPrayerTimes.getNextPrayerSkippingSunrise(true)

            //change background on next prayer config
            views.setInt(configIds[currentTime.position], "setBackgroundResource", background)
            // position must lie in 0..4 to index these lists; otherwise the exception ends this
            // update, and onUpdate swallows it.
            views.setTextColor(prayerNameIds[currentTime.position], Color.WHITE)
            views.setTextColor(prayerTimeIds[currentTime.position], Color.WHITE)

            //set header color
            views.setInt(R.id.header, "setBackgroundResource", background)

            // Instruct the widget manager to update the widget
            appWidgetManager.updateAppWidget(appWidgetId, views)
        }

        /**
         * Maps the stored choice to a widget drawable, with bg_4 and any unlisted value falling to
         * widget_bcg4.
         */
        private fun getBackgroundResource(resId: Int): Int {
            return when (resId) {
                R.drawable.bg_1 -> R.drawable.widget_bcg1
                R.drawable.bg_2 -> R.drawable.widget_bcg2
                R.drawable.bg_3 -> R.drawable.widget_bcg3
                R.drawable.bg_5 -> R.drawable.widget_bcg5
                R.drawable.bg_6 -> R.drawable.widget_bcg6
                else -> R.drawable.widget_bcg4
            }
        }

        /**
         * Sends the framework update action carrying all ids placed for this provider, which
         * AppWidgetProvider routes to onUpdate; failures are swallowed, and an empty id array
         * redraws nothing.
         */
        internal fun requestUpdate(context: Context) {
            try {
                val intent = Intent(context, PrayerTimesWidget::class.java)
                intent.action = AppWidgetManager.ACTION_APPWIDGET_UPDATE
                intent.putExtra(AppWidgetManager.EXTRA_APPWIDGET_IDS, AppWidgetManager
                        .getInstance(context).getAppWidgetIds(ComponentName(context, PrayerTimesWidget::class.java)))
                context.sendBroadcast(intent)
            } catch (ignored: Exception) {
            }
        }
    }

    override fun onReceive(context: Context?, intent: Intent?) {
        super.onReceive(context, intent)
    }

    override fun onUpdate(context: Context, appWidgetManager: AppWidgetManager,
                          appWidgetIds: IntArray) {

        // One try wraps the loop, so a failure on one id skips the remaining ids.
        try {
            // There may be multiple widgets active, so update all of them
            for (appWidgetId in appWidgetIds) {
                updateWidget(context, appWidgetManager, appWidgetId)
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
}
