/*
 * Handles the keyboard's Next action on a text field when a focusable view lies below it; any
 * other case, including an exception, reports the action unhandled.
 */
package kdev.prayertimes.home

import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.TextView

class ImeNextFocusListener : TextView.OnEditorActionListener {

    override fun onEditorAction(v: TextView?, actionId: Int, event: KeyEvent?): Boolean {
        try {
            val nextFocus: NextFocusSupplier = NextFocusSupplier(v)
            if (v == null) {
                return false
            }
            if (actionId == EditorInfo.IME_ACTION_NEXT && nextFocus() != null) {
                // FOCUS_FORWARD is requested only if FOCUS_DOWN succeeds, and the action counts as
                // handled unless both requests succeed.
                return !(v.requestFocus(View.FOCUS_DOWN) && v.requestFocus(View.FOCUS_FORWARD))
            }
        } catch (e: Exception) {
            // Do nothing
        }

        return false
    }

}
