package kdev.prayertimes.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.media.MediaPlayer
import android.view.View
import android.view.ViewGroup
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.Switch
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.schedule.NotificationItem
import kdev.prayertimes.storage.PreferencesProvider
import kotlin.math.absoluteValue

/**
 * Adapter for the per-prayer alarm settings.
 * Renders four view types:
 *  - Header: section header row
 *  - Switch: enable/disable alarm
 *  - Minute picker: pre-Fajr time
 *  - Sound list: selectable adhan sound
 *
 * A pre-Fajr minutes row is added when hasPreFajr is true.
 * Each row is backed by a [NotificationItem]; changes are stored
 * in SharedPreferences via [PreferencesProvider].
 */
class AlarmSettingsAdapter(
    private val activity: Activity,
    private var listener: SettingsListener?,
    private val hasPreFajr: Boolean,
    private val locked: Boolean,
    private val config: MutableList<Int>,   // [enabled (0/1), minutes, soundIndex]
    private val prefsKey: String            // key under which the encoded config is stored
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val prefs = PreferencesProvider.getPreferences(activity)
    private val models = ArrayList<NotificationItem>()
    private var checkIcon: ImageView? = null   // currently checked sound icon
    private var playIcon: ImageView? = null
    private var player: MediaPlayer? = null
    /**
     * Always replaced in init by the stored config[2].
     */
    private var selectedPos = 2
    private val preparedListener: MediaPlayer.OnPreparedListener = PlayOnPreparedListener

    init {
        // Row 0: always show a header line
        models.add(NotificationItem(""))

        // Row 1: alarm toggle switch (label + current enabled state)
        val alarmLabel = resolveString(R.string.activation)
        // config must hold at least three entries (enabled, minutes, sound index), or init throws.
        val activated = config[0] == 1
        val alarmItem = NotificationItem(alarmLabel, activated)
        models.add(alarmItem)

        // Row 2 (optional): pre-Fajr minutes picker (only when hasPreFajr is true)
        if (hasPreFajr) {
            val minuteLabel = resolveString(R.string.pre_fajr)
            val preFajr = NotificationItem(minuteLabel, preTime = config[1])
            models.add(preFajr)
        }

        // Read back the previously chosen sound index (stored as last config entry)
        selectedPos = config[2]

        // Next row: divider header above the sound list
        models.add(NotificationItem(""))

        // Remaining rows: selectable sound names
        val soundNames: Array<String> = activity.resources.getStringArray(R.array.sound_names)
        // Each sound name becomes one row after the divider. Its order must match soundFiles,
        // because playSound indexes soundFiles by the same offset.
        val notifications = soundNames.map { NotificationItem(it) }
        models.addAll(notifications)
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // These numbers must match getItemViewType; view type 3 falls through to the sound row.
        return when (viewType) {
            0 -> HeaderHolder(inflateView(R.layout.header_item, parent))
            1 -> SwitchHolder(inflateView(R.layout.adjustment1, parent))
            2 -> MinuteHolder(inflateView(R.layout.adjustment4, parent))
            else -> SoundHolder(inflateView(R.layout.checked_item1, parent))
        }
    }

    override fun getItemCount() = models.size

    private fun inflateView(layoutId: Int, parent: ViewGroup): View {
        return activity.layoutInflater.inflate(layoutId, parent, false)
    }

    /**
     * Layout with pre-Fajr is header, toggle, minutes, divider, then sounds from position 4.
     * Without it the minutes row is dropped and sounds start at 3. getHeaderCount must agree with
     * this.
     */
    override fun getItemViewType(position: Int): Int = if (hasPreFajr) {
        when (position) {
            0 -> 0  // header
            1 -> 1  // alarm toggle
            2 -> 2  // minutes picker
            3 -> 0  // divider header above the sounds
            else -> 3  // sound name row
        }
    } else {
        when (position) {
            0 -> 0  // header
            1 -> 1  // alarm toggle
            2 -> 0  // divider header above the sounds
            else -> 3  // sound name
        }
    }

    @SuppressLint("RecyclerView")
    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val notification = models[position]

        when (holder) {

            is HeaderHolder -> {
                holder.titleView.text = notification.title
            }

            is SwitchHolder -> {
                holder.titleView.text = notification.title
                holder.switchView.isChecked = notification.isEnabled
            }

            is MinuteHolder -> {
                holder.titleView.text = notification.title
                // Shows the magnitude, so a negative stored value is displayed as positive.
                holder.minuteView.text = notification.preTime.absoluteValue.toString()
            }

            is SoundHolder -> {
                holder.titleView.text = notification.title

                // selectedPos is relative to the first sound row. Example: with pre-Fajr,
                // selectedPos 2 is shown at position 6.
                val startIndex=getHeaderCount()

                // Hide the play-sound button on the first sound row, which has no sound file
                if (hasPreFajr) {
                    // Position 4 (or 3 without pre-Fajr) is the first sound row, whose soundFiles
                    // entry is -1.
                    if (position == 4) holder.soundView.visibility = View.GONE
                    else holder.soundView.visibility = View.VISIBLE
                } else {
                    if (position == 3) holder.soundView.visibility = View.GONE
                    else holder.soundView.visibility = View.VISIBLE
                }

                // Show the check icon on whichever sound was previously selected
                if (selectedPos + startIndex == position) {
                    holder.iconView.setImageResource(R.drawable.ic_check)
                    checkIcon = holder.iconView
                } else {
                    holder.iconView.setImageResource(0)
                }

                // When locked, disable rows 4 to 15
                if (locked) {
                    // These are absolute positions, not offset by getHeaderCount(). With pre-Fajr
                    // the first sound row (4) is disabled; without it, row 3 stays enabled.
                    when (position) {
                        4, 5, 6, 7, 8, 9, 10, 11, 12, 13, 14, 15 -> holder.itemView.isEnabled =
                            false
                        else -> holder.itemView.isEnabled = true
                    }
                }
            }
        }
    }

    internal fun setAlarmEnabled(position: Int, enable: Boolean) {
        // The read-modify-write of config and the stored string are done under one lock.
        synchronized(this) {
            val enabled = if (enable) 1 else 0
            config[0] = enabled
            // The encoded order is always [enabled, minutes, soundIndex], the same as in
            // setMinutes and saveSelection. SoundListAdapter.updateSetting decodes it in that
            // order, and shows the name of the stored sound (config[2]) handed on with it.
            val item = NotificationItem.formatConfig(listOf(enabled, config[1], config[2]))
            // apply() writes in the background; the in-memory config is already current.
            prefs.edit().putString(prefsKey, item).apply()
            listener?.onSettingsChanged(item, models[getHeaderCount() + config[2]].title)
        }
    }

    private fun setMinutes(position: Int, minutes: Int) {
        synchronized(this) {
            config[1] = minutes
            val item = NotificationItem.formatConfig(listOf(config[0], minutes, config[2]))
            prefs.edit().putString(prefsKey, item).apply()
            listener?.onSettingsChanged(item, models[getHeaderCount() + config[2]].title)
        }
    }

    /**
     * Equals the position of the first sound row: 4 rows precede it with pre-Fajr, 3 without.
     */
    private fun getHeaderCount():Int=if(hasPreFajr){4} else{3}

    inner class SoundHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val titleView: TextView = view.findViewById(R.id.titleTxt)
        val iconView: ImageView = view.findViewById(R.id.icon)
        val soundView: ImageView = view.findViewById(R.id.sound)

        init {
            titleView.setOnClickListener(this)
            soundView.setOnClickListener(this)
            iconView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            val pos = adapterPosition
            // A locked row (disabled in onBindViewHolder) takes no tap.
            if (pos == RecyclerView.NO_POSITION || !itemView.isEnabled) return
            when (view?.id) {
                R.id.sound -> {
                    // Swap play/stop icon: stop the previous one, start this one
                    playIcon?.setImageResource(R.mipmap.ic_stop_sound)
                    playIcon = soundView
                    soundView.setImageResource(R.mipmap.ic_play_sound)
                    playSound(pos)
                }
                else -> {
                    // Same single-tracking pattern for the selected sound's check mark.
                    checkIcon?.setImageResource(0)   // uncheck previous
                    iconView.setImageResource(R.drawable.ic_check)
                    checkIcon = iconView
                    saveSelection(pos)
                }
            }
        }
    }

    inner class SwitchHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.titleTxt)
        val switchView: Switch = view.findViewById(R.id.switch_view)

        val adapter: AlarmSettingsAdapter
            get() = this@AlarmSettingsAdapter

        init {
            switchView.setOnClickListener(SwitchClickListener(this))
        }
    }

    inner class MinuteHolder(view: View) :
        RecyclerView.ViewHolder(view), View.OnClickListener {

        val titleView: TextView = view.findViewById(R.id.titleTxt)
        val minusButton: ImageButton = view.findViewById(R.id.minus)
        val minuteView: TextView = view.findViewById(R.id.minute)
        val plusButton: ImageButton = view.findViewById(R.id.plus)

        init {
            minusButton.setOnClickListener(this)
            plusButton.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            val pos = adapterPosition
            if (pos == RecyclerView.NO_POSITION) return
            val current = models[pos].preTime

            if (view?.id == R.id.minus) {
                // Clamped to a minimum of 1: at 1, minus keeps 1.
                val decreased = if (current - 1 < 1) 1 else current - 1
                minuteView.text = decreased.toString()
                // The model is updated too, so a rebind shows the new value.
                models[pos].preTime = decreased
                setMinutes(pos, decreased)
            } else {
                // Clamped to a maximum of 45: at 45, plus keeps 45.
                val increased = if (current + 1 > 45) 45 else current + 1
                minuteView.text = increased.toString()
                models[pos].preTime = increased
                setMinutes(pos, increased)
            }
        }
    }

    interface SettingsListener {
        fun onSettingsChanged(config: String, newSound: String?)
    }

    private fun resolveString(id: Int): String {
        return activity.getString(id)
    }

    private fun saveSelection(pos: Int) {
        synchronized(this) {
            // Converts the adapter position to a sound index. Example: with pre-Fajr, position 6
            // becomes 2.
            selectedPos = pos - getHeaderCount()
            config[2] = selectedPos
            val item = NotificationItem.formatConfig(listOf(config[0], config[1], selectedPos))
            prefs.edit().putString(prefsKey, item).apply()

            // The listener receives the chosen sound's title, not its index.
            listener?.onSettingsChanged(item, models[pos].title)
        }
    }

    private fun playSound(pos: Int) {
        val startIndex=getHeaderCount()
        // Any current player is released first, so only one sound plays at a time.
        releasePlayer()
        try {
            // MediaPlayer.create can return null, which player?. tolerates. A bad index or
            // resource throws and is caught below, leaving no player. create has already prepared
            // the player, so the prepared step runs at once.
            player = MediaPlayer.create(activity, soundFiles[pos - startIndex])
            player?.let { preparedListener.onPrepared(it) }
        } catch (e: Exception) {
            player = null
        }
    }

    /**
     * On both the success and the exception path, player ends up null, so the next playSound
     * starts from nothing.
     */
    fun releasePlayer() {

        try {
            player?.let {
                it.stop()
                it.release()
                player = null
            }
        } catch (e: Exception) {
            player = null
        }

    }

    companion object {
        /**
         * Index i plays the sound in sound-list row i. Index 0 holds -1, and the play button on that
         * row is hidden in onBindViewHolder.
         * PrayerBootReceiver plays the same files for the stored sound index.
         */
        internal val soundFiles = arrayListOf(-1, R.raw.athan_1, R.raw.athan_2, R.raw.athan_3,
            R.raw.athan_4, R.raw.athan_5, R.raw.athan_6, R.raw.athan_7, R.raw.athan_8,
            R.raw.athan_9, R.raw.athan_10, R.raw.athan_11, R.raw.athan_12,
            R.raw.athan_13, R.raw.athan_14, R.raw.athan_15, R.raw.athan_16)
    }
}
