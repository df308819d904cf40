/*
 * Once location settings pass, subscribes the tracker's shared request and callback to updates on
 * the calling thread's looper and marks the tracker running.
 */
package kdev.prayertimes.prayerManager

import android.os.Looper
import com.google.android.gms.location.LocationSettingsResponse
import com.google.android.gms.tasks.OnSuccessListener

internal class SettingsSuccessListener(
    private val tracker: LocationTracker
) : OnSuccessListener<LocationSettingsResponse> {
    override fun onSuccess(response: LocationSettingsResponse?) {
        tracker.fusedClient.requestLocationUpdates(tracker.ensureLocationRequest(), tracker.ensureLocationCallback(), Looper.myLooper())
        tracker.running = true
    }
}
