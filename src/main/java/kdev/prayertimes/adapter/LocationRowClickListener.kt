package kdev.prayertimes.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Handles click events on a row of the location list.
 * When tapped, it notifies [LocationAdapter.itemSelectionListener] and marks
 * the tapped row as selected so we can show a check icon next to it.
 */
internal class LocationRowClickListener(private val holder: LocationAdapter.LocationHolder) :
    View.OnClickListener {

    override fun onClick(view: View?) {
        val clickedPosition = holder.adapterPosition
        // A row has NO_POSITION while it is being removed or laid out; indexing items with it would
        // throw.
        if (clickedPosition == RecyclerView.NO_POSITION) return

        val tappedItem = holder.adapter.items[clickedPosition]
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
