package kdev.prayertimes.adapter

import android.view.View
import kdev.prayertimes.schedule.LocationItem

/**
 * Handles click events on a row of the location list.
 * When tapped, it notifies [LocationAdapter.itemSelectionListener] and marks
 * the tapped row as selected so we can show a check icon next to it.
 */
internal class PrayerClickListener(private val holder: LocationAdapter.PrayerHolder) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        val clickedPosition = holder.adapterPosition
        // -1 is RecyclerView.NO_POSITION, which a row has while it is being removed or laid out;
        // indexing items with it would throw.
        if (clickedPosition == -1) return

        val tappedItem = holder.adapter.items[clickedPosition] as LocationItem
        val listener = holder.adapter.itemSelectionListener

        if (listener != null) {
            listener.onLocationSelected(
                tappedItem.title,
                tappedItem.tableData,
                clickedPosition,
                holder.adapter.selectedPos,  // previous selection index
                tappedItem.posInfo
            )
        }
        // This must stay after the listener call, so the callback above receives the old selection
        // index, not the one just tapped.
        holder.adapter.selectedPos = clickedPosition
        holder.adapter.setPosInfo(tappedItem.posInfo)
    }
}
