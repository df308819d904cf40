/*
 * Builds the settings menu list. SettingItem.addSettingItems fills the list once, at construction.
 * Items marked isHeader use the header_item layout and show only a title. Every other item uses
 * setting_item and shows an icon and a title. Tapping a title goes through MenuClickListener,
 * which looks up the row in items and passes its type to listener.
 */
package kdev.prayertimes.adapter

import android.app.Activity
import android.view.ViewGroup
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.schedule.SettingItem

/**
 * Settings menu adapter. Shows a flat list of [SettingItem] rows
 * loaded by [SettingItem.addSettingItems]. Rows with [SettingItem.isHeader] == true
 * are rendered as section headers (no icon); others show an icon + title.
 * Tapping a row fires the [MenuItemListener.onItemClicked] callback.
 */
class MenuAdapter(
    private val activity: Activity,
    listener: MenuItemListener
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * MenuClickListener indexes this list by adapter position, so it must stay in step with the
     * rows on screen.
     */
    internal val items = arrayListOf<SettingItem>()

    /**
     * MenuClickListener reads this at tap time, so a reassigned listener gets the next tap without
     * any rebinding.
     */
    internal var listener: MenuItemListener = listener

    interface MenuItemListener {
        fun onItemClicked(type: Int)
    }

    init {
        SettingItem.addSettingItems(items, activity)
    }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            val view = activity.layoutInflater.inflate(R.layout.header_item, parent, false)
            HeaderHolder(view)
        } else {
            val view = activity.layoutInflater.inflate(R.layout.setting_item, parent, false)
            IconHolder(view)
        }
    }

    /**
     * Type 0 makes onCreateViewHolder build a HeaderHolder. Type 1 makes it build an IconHolder.
     */
    override fun getItemViewType(position: Int) = if (items[position].isHeader) {
        0
    } else {
        1
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = items[position]

        if (holder is HeaderHolder) {
            holder.titleView.text = item.title
        } else if (holder is IconHolder) {
            holder.iconView.setImageResource(item.icon)
            holder.titleView.text = item.title
        }
    }

    inner class IconHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.titleTxt)
        val iconView: ImageView = view.findViewById(R.id.icon)

        /**
         * MenuClickListener holds only the holder, so it reaches items and listener through this
         * property.
         */
        val adapter: MenuAdapter
            get() = this@MenuAdapter

        init {
            // Only the title view takes taps. The icon has no listener, and header rows get none.
            titleView.setOnClickListener(MenuClickListener(this))
        }
    }
}
