/*
 * One listener serves two kinds of view. The close view finishes the LocationActivity, and any
 * other clicked view opens TimeSettingActivity.
 */
package kdev.prayertimes.activity

import android.content.Intent
import android.view.View
import kdev.prayertimes.R

internal class LocationClickListener(private val activity: LocationActivity) :
    View.OnClickListener {

    override fun onClick(v: View) {

        if (v.id == R.id.close)
            activity.finish()
        else {
            val intent = Intent(activity, TimeSettingActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
