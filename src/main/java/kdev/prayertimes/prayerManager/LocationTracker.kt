/*
 * Wraps the fused location provider. Construction reports onLocationStart when fine-location
 * permission is missing. Otherwise it primes tracking: it asks for the last location and builds
 * the callback, request and settings request. start() checks the device location settings, after
 * which SettingsSuccessListener subscribes to updates and sets running, while
 * SettingsFailureListener reports the problem or stops tracking. Each update flows through
 * LocationUpdateCallback into lastLocation and then to the listener. The callback is built lazily
 * and cached, so stop() removes the same object that was registered.
 */
package kdev.prayertimes.prayerManager

import androidx.core.content.ContextCompat
import android.Manifest
import android.annotation.SuppressLint
import android.content.Context
import android.content.pm.PackageManager
import android.location.Location
import com.google.android.gms.location.FusedLocationProviderClient
import com.google.android.gms.location.LocationCallback
import com.google.android.gms.location.LocationRequest
import com.google.android.gms.location.LocationServices
import com.google.android.gms.location.LocationSettingsRequest
import com.google.android.gms.location.SettingsClient
import kdev.prayertimes.ui.LocationTrackerListener

class LocationTracker(context: Context, internal val listener: LocationTrackerListener?) {

    internal lateinit var fusedClient: FusedLocationProviderClient
    private var settingsClient: SettingsClient? = null
    private var locationRequest: LocationRequest? = null
    private var settingsRequest: LocationSettingsRequest? = null
    private var locationCallback: LocationCallback? = null
    internal var lastLocation: Location? = null
    /**
     * Set true only by SettingsSuccessListener after subscribing; cleared by stop() and by an
     * unavailable-settings failure.
     */
    internal var running = false

    init {
        fusedClient = LocationServices.getFusedLocationProviderClient(context)

        if (!hasLocationPermission(context)) {
            listener?.onLocationStart()
        } else {
            startTracking(context)
        }
    }

    fun hasLocationPermission(context: Context): Boolean {
        return ContextCompat.checkSelfPermission(
            context,
            Manifest.permission.ACCESS_FINE_LOCATION
        ) == PackageManager.PERMISSION_GRANTED
    }

    fun isRunning(): Boolean {
        return running
    }

    /**
     * Updates do not begin here: they start only once the asynchronous settings check succeeds.
     */
    fun start(context: Context) {
        requestLocationUpdates(context)
    }

    /**
     * running is reset once updates are removed, and also when removal throws.
     */
    fun stop() {
        try {
            if (!running) {
                return
            }
            fusedClient.removeLocationUpdates(ensureLocationCallback())
            running = false
        } catch (ex: Exception) {
            running = false
        }
    }

    @SuppressLint("MissingPermission")
    private fun startTracking(context: Context) {
        fusedClient.lastLocation.addOnSuccessListener(LastLocationListener(this))
        settingsClient = LocationServices.getSettingsClient(context)

        ensureLocationCallback()
        ensureLocationRequest()
        ensureSettingsRequest()
    }

    /**
     * Returns one shared instance, because removeLocationUpdates only matches the callback object
     * given to requestLocationUpdates, so a fresh one would leave updates running.
     */
    internal fun ensureLocationCallback(): LocationCallback {
        locationCallback?.also { return it }
        return LocationUpdateCallback(this).also {
            locationCallback = it
        }
    }

    internal fun ensureLocationRequest(): LocationRequest {
        locationRequest?.also { return it }
        return LocationRequest().apply {
            // Milliseconds: updates arrive about every 8 s, but no closer together than 5 s, even
            // when other apps drive faster fixes.
            interval = 8000
            fastestInterval = 5000
            priority = LocationRequest.PRIORITY_HIGH_ACCURACY
        }.also {
            locationRequest = it
        }
    }

    private fun ensureSettingsRequest(): LocationSettingsRequest {
        settingsRequest?.also { return it }
        return LocationSettingsRequest.Builder()
            .apply { addLocationRequest(ensureLocationRequest()) }
            .build().also { settingsRequest = it }
    }

    @SuppressLint("MissingPermission")
    private fun requestLocationUpdates(context: Context) {
        // Covers trackers built without permission, whose init skipped startTracking and left
        // settingsClient null.
        if (settingsClient == null) startTracking(context)
        settingsClient?.checkLocationSettings(ensureSettingsRequest())
            ?.addOnSuccessListener(SettingsSuccessListener(this))
            ?.addOnFailureListener(SettingsFailureListener(this))
    }
}
