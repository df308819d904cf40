/*
 * Shows the backgrounds that BackgroundModel.populate fills into the adapter's own list, and
 * records the user's choice. selectedImage starts from the constructor value and is the only
 * selection state. Binding compares each row's imageId with it, so a click that changes it and
 * then calls notifyDataSetChanged moves the check mark.
 */
package kdev.prayertimes.adapter

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.activity.MainActivity
import kdev.prayertimes.prayerManager.WidgetUpdater
import kdev.prayertimes.schedule.BackgroundModel
import kdev.prayertimes.storage.PreferencesProvider

/**
 * Background list: a header row, then each background with its image; the selected one is checked.
 * A tap stores the drawable id under "_25", tells MainActivity to reload its background and
 * redraws the widgets.
 */
class BackgroundAdapter(
    private val activity: Activity,
    private var selectedImage: Int
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    private val models = ArrayList<BackgroundModel>()

    init {
        // The first entry that populate adds is shown as the header, because position 0 always
        // maps to view type 0.
        BackgroundModel.populate(models, activity)
    }

    override fun getItemCount() = models.size

    override fun getItemViewType(position: Int) = if (position == 0) 0 else 1

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return if (viewType == 0) {
            HeaderHolder(activity.layoutInflater.inflate(R.layout.header_item, parent, false))
        } else {
            BackgroundHolder(activity.layoutInflater.inflate(R.layout.background_item, parent, false))
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = models[position]
        if (holder is HeaderHolder) {
            holder.titleView.text = item.title
        } else if (holder is BackgroundHolder) {
            holder.titleView.text = item.title
            holder.imageView.setImageResource(item.imageId)
            // Resource id 0 clears the icon, so rows that don't match selectedImage show no mark;
            // two rows with the same imageId would both be checked.
            holder.iconView.setImageResource(if (item.imageId == selectedImage) R.drawable.ic_check else 0)
        }
    }

    inner class BackgroundHolder(view: View) : RecyclerView.ViewHolder(view), View.OnClickListener {
        val imageView: ImageView = view.findViewById(R.id.image)
        val titleView: TextView = view.findViewById(R.id.titleTxt)
        val iconView: ImageView = view.findViewById(R.id.icon)

        init {
            view.setOnClickListener(this)
        }

        override fun onClick(view: View?) {
            val pos = adapterPosition
            // The position is NO_POSITION while the row is being removed or laid out, and using it
            // as an index into models would throw.
            if (pos == RecyclerView.NO_POSITION) return
            // This is set before the preference write and the redraw, so every later step and the
            // rebinding see the new choice.
            selectedImage = models[pos].imageId
            PreferencesProvider.getPreferences(activity).edit().putInt("_25", selectedImage).apply()
            MainActivity.backgroundChanged = true
            WidgetUpdater.updateWidgets(activity)
            notifyDataSetChanged()
        }
    }
}
