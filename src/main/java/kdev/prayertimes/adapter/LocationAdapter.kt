package kdev.prayertimes.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import kdev.prayertimes.R
import kdev.prayertimes.schedule.LocationItem

/**
 * Location list. The check icon follows the selected location's full index (posInfo), so it stays
 * on the right row while the list is filtered.
 */
class LocationAdapter(
    private val context: Context,
    locations: List<LocationItem>,
    private var selectedPosInfo: Int,
    var itemSelectionListener: OnLocationSelectedListener?
) : RecyclerView.Adapter<LocationAdapter.LocationHolder>() {

    interface OnLocationSelectedListener {
        fun onLocationSelected(selectedLocation: String, timeInfo: String, newPosition: Int, oldPosition: Int, fullPosition: Int)
    }

    val items = ArrayList<LocationItem>(locations)

    /**
     * Adapter position of the selected row in the current list, -1 when it is filtered out.
     */
    var selectedPos = positionOf(selectedPosInfo)

    fun setPosInfo(posInfo: Int) {
        selectedPosInfo = posInfo
    }

    /**
     * Replaces the rows; the caller refreshes the list.
     */
    fun updateItems(list: List<LocationItem>) {
        items.clear()
        items.addAll(list)
        selectedPos = positionOf(selectedPosInfo)
    }

    private fun positionOf(posInfo: Int) = items.indexOfFirst { it.posInfo == posInfo }

    override fun getItemCount() = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LocationHolder {
        return LocationHolder(LayoutInflater.from(context).inflate(R.layout.checked_item, parent, false))
    }

    override fun onBindViewHolder(holder: LocationHolder, position: Int) {
        val item = items[position]
        holder.titleView.text = item.title
        holder.iconView.setImageResource(if (item.posInfo == selectedPosInfo) R.drawable.ic_check else 0)
    }

    inner class LocationHolder(view: View) : RecyclerView.ViewHolder(view) {
        val titleView: TextView = view.findViewById(R.id.titleTxt)
        val iconView: ImageView = view.findViewById(R.id.icon)

        val adapter: LocationAdapter
            get() = this@LocationAdapter

        init {
            view.setOnClickListener(LocationRowClickListener(this))
        }
    }
}
