package kdev.prayertimes.adapter

import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Click listener for the enable/disable switch in the alarm settings.
 * Reports the on/off state back to the parent adapter, which stores it.
 */
internal class SwitchClickListener(private val holder: AlarmSettingsAdapter.SwitchHolder)
    : View.OnClickListener {

    override fun onClick(view: View?) {
        val clickedPos = holder.adapterPosition
        // The row is detached or mid-layout.
        if (clickedPos == RecyclerView.NO_POSITION) return

        // The switch has already toggled when onClick runs, so isChecked is the new state.
        holder.adapter.setAlarmEnabled(clickedPos, holder.switchView.isChecked)
    }
}
