package kdev.prayertimes.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.schedule.NotificationItem

/**
 * Adapter for the prayer-sound list.
 * Each row is a [NotificationItem] showing its title and
 * [selectedSound]; row 0 is rendered as a header.
 */
class SoundListAdapter(
    private val activity: Activity,
    var models: ArrayList<NotificationItem>,
    var listener: SoundSelectionListener?
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    // Key suffixes for the rows after the header
    val soundKeys = listOf("_13", "_14", "_15", "_16", "_17", "_18", "_19")

    interface SoundSelectionListener {
        fun onSoundSelected(
            item: NotificationItem,
            position: Int,
            hasPreFajr: Boolean,
            locked: Boolean,
            key: String
        )
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            HeaderHolder(inflateView(R.layout.header_item, parent))
        } else {
            SoundItemHolder(inflateView(R.layout.notification_item, parent))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, @SuppressLint("RecyclerView") position: Int) {
        val item = models[position]

        when (holder) {
            is HeaderHolder -> {
                // First row is always a decorative header with no selectable state
                holder.titleView.text = item.title
            }
            is SoundItemHolder -> {
                holder.titleView.text = item.title
                holder.soundNameView.text = item.selectedSound
            }
        }
    }

    override fun getItemCount() = models.size

    /**
     * Row 0 is always the header; all other rows are sound items.
     */
    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    /** Update a single row after its settings change. */
    fun updateSetting(position: Int, config: String, soundName: String) {
        // Positions outside the list are ignored rather than throwing.
        if (position >= models.size || position < 0) return

        // Decoded order is [enabled, minutes, soundIndex], matching AlarmSettingsAdapter's
        // encoding.
        val settings = NotificationItem.parseConfig(config)
        models[position].isEnabled = settings[0] == 1
        models[position].preTime = settings[1]
        models[position].checkedPosition = settings[2]
        models[position].selectedSound = soundName
        // Only this row is rebound.
        notifyItemChanged(position)
    }

    private fun inflateView(layoutId: Int, parent: ViewGroup): View {
        return activity.layoutInflater.inflate(layoutId, parent, false)
    }

    /**
     * ViewHolder for each prayer sound row.
     * Binds title and soundNameView (current chosen sound).
     * A click fires the selection callback.
     */
    inner class SoundItemHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {

        val titleView: TextView = view.findViewById(R.id.titleTxt)
        val soundNameView: TextView = view.findViewById(R.id.soundName)

        init {
            titleView.setOnClickListener(this)
            soundNameView.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            val pos = adapterPosition
            if (pos == RecyclerView.NO_POSITION) return
            val item = models[pos]
            // Row 0 is a header, so pos is at least 1 and row 1 maps to "_13". There are only
            // seven keys, so a click on any row past position 7 throws.
            val soundKey = soundKeys[pos - 1]

            // Only row 1 (pre-Fajr) has the minutes row and only row 3 (sunrise) has locked sounds;
            // every other row passes false for both.
            if (pos == 1) {
                listener?.onSoundSelected(item, pos, true, false, soundKey)
            } else if (pos == 3) {
                listener?.onSoundSelected(item, pos, false, true, soundKey)
            } else {
                listener?.onSoundSelected(item, pos, false, false, soundKey)
            }
        }
    }
}
