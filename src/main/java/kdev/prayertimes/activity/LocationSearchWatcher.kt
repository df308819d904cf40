package kdev.prayertimes.activity

import android.text.Editable
import android.text.TextWatcher
import kdev.prayertimes.schedule.LocationItem

class LocationSearchWatcher internal constructor(private val activity: LocationActivity) : TextWatcher {
    private var lastUpdate = 0L

    override fun afterTextChanged(editable: Editable?) {
        // Filters at most once per 150 ms; edits inside that window are skipped, except an emptied
        // field, which restores the full list.
        if (System.currentTimeMillis() > lastUpdate + 150) {
            lastUpdate = System.currentTimeMillis()

            // Use empty string if editable is null
            val input = editable?.toString() ?: ""
            
            val baseList = with(LocationActivity) { activity.getLocations() }
            // Case-insensitive substring match, so an empty input keeps every title.
            val filteredList = baseList.filter { 
                it.title.contains(input, ignoreCase = true) 
            }
            with(LocationActivity) { activity.submitList(filteredList) }

        } else if (editable != null && editable.toString().isEmpty()) {
            with(LocationActivity) { activity.submitList(activity.getLocations()) }
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
}
