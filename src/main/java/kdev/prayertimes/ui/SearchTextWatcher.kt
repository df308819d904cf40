package kdev.prayertimes.ui

import android.text.Editable
import android.text.TextWatcher

class SearchTextWatcher(private val dialog: LocationPickerDialog) : TextWatcher {
    private var lastChangeTime = 0L

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        // Filters at most once per 150 ms, and edits inside that window are dropped. Clearing the
        // box still restores the full list. A null text matches every title.
        if (System.currentTimeMillis() > lastChangeTime + 150) {
            lastChangeTime = System.currentTimeMillis()
            val key = editable?.toString() ?: ""
            val filtered = dialog.locations.filter { it.title.contains(key, ignoreCase = true) }
            dialog.updateAdapter(filtered)
        } else if (editable != null && editable.toString().isEmpty()) {
            dialog.updateAdapter(dialog.locations)
        }
    }
}
