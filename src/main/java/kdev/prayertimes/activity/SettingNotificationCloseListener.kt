/*
 * Sends the close button through onBackPressed, so it sets the same result as the back key.
 */
package kdev.prayertimes.activity

import android.view.View

internal class SettingNotificationCloseListener(private val activity: SettingNotificationActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        activity.onBackPressed()
    }
}
