package kdev.prayertimes.ui

import android.os.Handler
import android.os.Looper
import android.text.Editable
import android.text.TextWatcher

class SearchTextWatcher(private val dialog: LocationPickerDialog) : TextWatcher {
    private var lastChangeTime = 0L
    private val handler = Handler(Looper.getMainLooper())

    override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {}
    override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {}

    override fun afterTextChanged(editable: Editable?) {
        // Filters at most once per 150 ms; an edit inside that window is filtered when the window
        // ends, so the list follows the last edit. Clearing the box still restores the full list at
        // once. A null text matches every title.
        handler.removeCallbacksAndMessages(null)
        if (System.currentTimeMillis() > lastChangeTime + 150) {
            lastChangeTime = System.currentTimeMillis()
            val key = editable?.toString() ?: ""
            val filtered = dialog.locations.filter { it.title.contains(key, ignoreCase = true) }
            dialog.updateAdapter(filtered)
        } else if (editable != null && editable.toString().isEmpty()) {
            dialog.updateAdapter(dialog.locations)
        } else {
            handler.postDelayed({ lastChangeTime = 0L; afterTextChanged(editable) }, 150)
        }
    }
}
