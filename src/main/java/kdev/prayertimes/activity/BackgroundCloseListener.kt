/*
 * Click handler that ends the BackgroundActivity it holds by calling finish on it.
 */
package kdev.prayertimes.activity

import android.view.View

internal class BackgroundCloseListener(private val activity: BackgroundActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        activity.finish()
    }
}
