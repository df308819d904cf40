/*
 * Passes the fused client's cached last location to the tracker's listener; a null result,
 * possible when none is cached, is dropped.
 */
package kdev.prayertimes.prayerManager

import android.location.Location
import com.google.android.gms.tasks.OnSuccessListener

internal class LastLocationListener(
    private val tracker: LocationTracker
) : OnSuccessListener<Location> {
    override fun onSuccess(location: Location?) {
        if (location != null) {
            tracker.listener?.onLocationUpdated(location)
        }
    }
}
