/*
 * Click handler that ends the NotificationsActivity it holds by calling finish on it.
 */
package kdev.prayertimes.activity

import android.view.View

internal class NotificationsCloseListener(private val activity: NotificationsActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        activity.finish()
    }
}
