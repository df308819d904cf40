/*
 * Click handler that ends the TimeSettingActivity it holds by calling finish on it.
 */
package kdev.prayertimes.activity

import android.view.View

internal class TimeSettingCloseListener(private val activity: TimeSettingActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        activity.finish()
    }
}
