/*
 * Reacts to a failed location-settings check according to its status code. A resolvable failure
 * goes to the listener's onLocationError, an unchangeable one stops tracking, and any other code
 * is ignored.
 */
package kdev.prayertimes.prayerManager

import com.google.android.gms.common.api.ApiException
import com.google.android.gms.common.api.CommonStatusCodes
import com.google.android.gms.location.LocationSettingsStatusCodes
import com.google.android.gms.tasks.OnFailureListener

internal class SettingsFailureListener(
    private val tracker: LocationTracker
) : OnFailureListener {
    override fun onFailure(exception: Exception) {
        val statusCode = (exception as ApiException).statusCode
        when (statusCode) {
            CommonStatusCodes.RESOLUTION_REQUIRED -> tracker.listener?.onLocationError(exception)
            LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE -> {
                tracker.listener?.onLocationStop()
                tracker.running = false
            }
        }
    }
}
