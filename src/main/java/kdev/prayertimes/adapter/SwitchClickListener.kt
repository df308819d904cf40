package kdev.prayertimes.adapter

import android.view.View

/**
 * Click listener for the enable/disable switch in the alarm settings.
 * Reports the on/off state back to the parent adapter, which stores it.
 */
internal class SwitchClickListener(private val holder: AlarmSettingsAdapter.SwitchHolder)
    : View.OnClickListener {

    override fun onClick(view: View?) {
        val clickedPos = holder.adapterPosition
        // -1 is NO_POSITION; the row is detached or mid-layout.
        if (clickedPos == -1) return

        // The switch has already toggled when onClick runs, so isChecked is the new state.
        holder.adapter.setAlarmEnabled(clickedPos, holder.switchView.isChecked)
    }
}
