/*
 * Click handler that ends the ExplainActivity it holds by calling finish on it.
 */
package kdev.prayertimes.activity

import android.view.View

internal class ExplainCloseListener(private val activity: ExplainActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        activity.finish()
    }
}
