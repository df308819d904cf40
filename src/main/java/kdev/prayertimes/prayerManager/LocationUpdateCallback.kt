package kdev.prayertimes.prayerManager

import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationResult

internal class LocationUpdateCallback(
    private val tracker: LocationTracker
) : LocationCallback() {
    override fun onLocationResult(result: LocationResult?) {
        super.onLocationResult(result)
        // Stores the fix before notifying, so lastLocation is already current inside
        // onLocationFound.
        tracker.lastLocation = result!!.lastLocation
        tracker.listener?.onLocationFound(tracker.lastLocation)
    }
}
