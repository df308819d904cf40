/*
 * Handles two kinds of broadcast: the boot-completed action, which only re-arms alarms, and the
 * alarm intents that AlarmManagers creates with EXTRA_PRAYER. For an alarm, notifyPrayer reads
 * that prayer's NotificationItem, picks the sound and a localized title, and posts the
 * notification. Only after that does rescheduleAlarms set the next alarms, so each fired alarm is
 * followed by a fresh one.
 */
package kdev.prayertimes.prayerManager

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.media.AudioAttributes
import android.media.RingtoneManager
import android.net.Uri
import android.os.Build
import androidx.core.app.NotificationCompat
import kdev.prayertimes.R
import kdev.prayertimes.activity.PrayerTimeReceived
import kdev.prayertimes.adapter.AlarmSettingsAdapter
import kdev.prayertimes.schedule.NotificationItem
import kdev.prayertimes.storage.LocaleHelper

/**
 * Re-arms the alarms after a reboot. A prayer's alarm (EXTRA_PRAYER, 0 pre-fajr to 6 isha) posts
 * its notification with the chosen athan, then the next alarms are set.
 */
class PrayerBootReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent) {
        if (intent.action == Intent.ACTION_BOOT_COMPLETED) {
            rescheduleAlarms(context)
            return
        }
        val prayer = intent.getIntExtra(EXTRA_PRAYER, -1)
        // A missing extra yields -1, so an intent without a valid prayer index posts nothing and
        // arms nothing.
        if (prayer !in 0..6) return
        notifyPrayer(context, prayer)
        rescheduleAlarms(context)
    }

    fun rescheduleAlarms(context: Context) {
        AlarmManagers().scheduleAlarms(context)
    }

    private fun notifyPrayer(context: Context, prayer: Int) {
        val items = ArrayList<NotificationItem>()
        NotificationItem.loadItems(items, context)
        // Row 0 of the loaded items is a header, so prayer 4 (asr) reads items[5].
        val item = items[prayer + 1]
        // Sound index 0 is the default notification sound; the others are the athan files.
        val sound = item.checkedPosition
        val soundUri = if (sound == 0) RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)
            else Uri.parse("android.resource://${context.packageName}/${AlarmSettingsAdapter.soundFiles[sound]}")
        // Falls back to "_27" when no language is saved, and the title comes from these resources
        // rather than from the device locale.
        val res = LocaleHelper.getLocalizedResources(context, LocaleHelper.getSavedLanguage(context) ?: "_27")
        val title = res.getString(EVENTS[prayer])

        val manager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // A channel's sound is fixed once created, so each sound has its own channel.
        val channelId = "athan_$sound"
        // Channels exist only from API 26; before that, the builder's setSound carries the sound.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            val channel = NotificationChannel(channelId, item.selectedSound, NotificationManager.IMPORTANCE_HIGH)
            channel.setSound(soundUri, AudioAttributes.Builder().setUsage(AudioAttributes.USAGE_NOTIFICATION).build())
            manager.createNotificationChannel(channel)
        }
        val open = Intent(context, PrayerTimeReceived::class.java).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        val notification = NotificationCompat.Builder(context, channelId)
            .setSmallIcon(R.mipmap.ic_notification)
            .setContentTitle(title)
            .setSound(soundUri)
            .setAutoCancel(true)
            .setContentIntent(PendingIntent.getActivity(context, prayer, open, PendingIntent.FLAG_UPDATE_CURRENT))
            .build()
        // The prayer index is both the notification id and the content intent's request code, so a
        // later alarm for the same prayer replaces its earlier notification.
        manager.notify(prayer, notification)
    }

    companion object {
        const val EXTRA_PRAYER = "prayer"
        /**
         * Indexed by prayer number, so the order must match EXTRA_PRAYER's 0 pre-fajr to 6 isha.
         */
        private val EVENTS = listOf(R.string.pre_fajr, R.string.event_fajr, R.string.event_sunrise,
            R.string.event_dhuhr, R.string.event_asr, R.string.event_maghrib, R.string.event_isha)
    }
}
