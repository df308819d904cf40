/*
 * Wraps a text field as a function returning the nearest focusable view below it, or null.
 */
package kdev.prayertimes.home

import android.view.View
import android.widget.TextView

internal class NextFocusSupplier(private val ref: TextView?) : () -> View? {

    override fun invoke(): View? {
        return ref?.focusSearch(View.FOCUS_DOWN)
    }

}
