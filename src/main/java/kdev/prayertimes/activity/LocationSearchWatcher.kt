package kdev.prayertimes.activity

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher
import kdev.prayertimes.schedule.LocationItem

class LocationSearchWatcher internal constructor(private val activity: LocationActivity) : TextWatcher {
    private var lastUpdate = 0L
    private val handler = Handler(Looper.getMainLooper())

    override fun afterTextChanged(editable: Editable?) {
        // Filters at most once per 150 ms; an edit inside that window is filtered when the window
        // ends, except an emptied field, which restores the full list at once.
        handler.removeCallbacksAndMessages(null)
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
        } else {
            handler.postDelayed({ lastUpdate = 0L; afterTextChanged(editable) }, 150)
        }
    }

    override fun beforeTextChanged(charSequence: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(charSequence: CharSequence, start: Int, before: Int, count: Int) {}
}
