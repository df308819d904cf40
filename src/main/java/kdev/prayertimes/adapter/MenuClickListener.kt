package kdev.prayertimes.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Click listener for the settings menu items.
 * Delegates to [MenuAdapter.MenuItemListener.onItemClicked] with the
 * menu item's type so the host can navigate accordingly.
 */
internal class MenuClickListener(private val holder: MenuAdapter.IconHolder) : View.OnClickListener {

    override fun onClick(view: View?) {
        val clickedPosition = holder.adapterPosition
        // The row is detached or mid-layout.
        if (clickedPosition == RecyclerView.NO_POSITION) return

        val item = holder.adapter.items[clickedPosition]
        val listener = holder.adapter.listener
        // The item's type is passed, not its position, so the host's routing does not depend on
        // menu order.
        listener.onItemClicked(item.type)
    }
}
