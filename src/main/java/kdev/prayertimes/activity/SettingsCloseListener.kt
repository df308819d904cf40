/*
 * Click handler that ends the SettingsActivity it holds by calling finish on it.
 */
package kdev.prayertimes.activity

import android.view.View

internal class SettingsCloseListener(private val activity: SettingsActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {
        activity.finish()
    }
}
