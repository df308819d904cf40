/*
 * Runs a Qibla compass: the needle is set to the great-circle bearing from a saved or tracked
 * location to fixed Kaaba coordinates, while accelerometer and magnetometer readings turn compass
 * and needle together by the device heading. onViewCreated draws the needle from coordinates saved
 * under "_31" and "_32" and fetches the system services. onResume either asks for location
 * permission or starts the sensors and the LocationTracker, and onPause and onStop stop them.
 * Tracker callbacks recompute the bearing and save the new coordinates, and sensor events drive
 * the rotation animation and the degree text.
 */
package kdev.prayertimes.fragments

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.IntentSender
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.hardware.SensorEvent
import android.hardware.SensorEventListener
import android.hardware.SensorManager
import android.location.Location
import android.location.LocationManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.VibrationEffect
import android.os.Vibrator
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.Animation
import android.view.animation.LinearInterpolator
import android.view.animation.RotateAnimation
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import com.google.android.gms.common.api.ResolvableApiException
import kdev.prayertimes.R
import kdev.prayertimes.activity.SplashActivity
import kdev.prayertimes.prayerManager.LocationTracker
import kdev.prayertimes.storage.PreferencesProvider
import kdev.prayertimes.ui.LocationTrackerListener
import kotlin.math.cos
import kotlin.math.sin

/**
 * Qibla compass: points the needle toward the Kaaba using the device
 * location, and turns the compass with the accelerometer and
 * magnetometer readings.
 */
class QiblaFragment : Fragment(), SensorEventListener, LocationTrackerListener {

    private lateinit var locationService: LocationTracker
    private var sensorManager: SensorManager? = null
    private var accelerometer: Sensor? = null
    private var magnetometer: Sensor? = null
    private var locationManager: LocationManager? = null
    private var lastLocation: Location? = null
    /**
     * Qibla bearing in whole degrees, 0..360, set from the saved location in onViewCreated and
     * from each tracked location; updateDirectionText measures the heading against it.
     */
    private var qiblaBearing = 0f
    /**
     * End angle of the last rotation animation, used as the start of the next so each animation
     * continues from where the previous one left the views.
     */
    private var lastAngle = 0f
    /**
     * Set only at the end of a fully handled sensor event, so events that stop early (one sensor
     * not yet read, no rotation matrix) do not start the 400 ms wait.
     */
    private var lastUpdateTime = 0L

    private lateinit var compassView: ImageView
    private lateinit var needleView: ImageView
    private lateinit var directionText: TextView

    // Cached copies of the magnetometer / accelerometer readings so
    // the rotation matrix can be recomputed when either updates.
    private val gravity = FloatArray(3)
    /**
     * gravity holds the accelerometer reading and geomagnetic the magnetometer reading.
     */
    private val geomagnetic = FloatArray(3)
    /**
     * Both flags must be true before a heading is computed, so nothing turns until each sensor has
     * reported once.
     */
    private var gravityLoaded = false
    private var geomagneticLoaded = false
    private var azimuth = 0.0

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        return inflater.inflate(R.layout.qibla_compas, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val ctx = context!!
        // The tracker gets this fragment as listener, so its callbacks land in onLocationFound,
        // onLocationUpdated, onLocationError and onLocationStop.
        locationService = LocationTracker(ctx, this)
    }

    override fun onPause() {
        stopSensors()
        super.onPause()
    }

    override fun onResume() {
        super.onResume()

        context?.let { ctx ->
            // requestLocationPermission asks for the permission and returns
            // true when it is not granted yet, otherwise start the compass
            // sensors right away.
            val asked = requestLocationPermission(ctx)
            if (!asked) {
                startSensors()
            }
        }
    }

    /**
     * Returns true, after asking for fine location with request code 100, only on API 23 and up
     * when neither fine nor coarse location is granted; onRequestPermissionsResult then starts the
     * sensors if the user agrees. With either permission granted it returns false.
     */
    private fun requestLocationPermission(ctx: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED &&
            ContextCompat.checkSelfPermission(ctx, Manifest.permission.ACCESS_COARSE_LOCATION)
                != PackageManager.PERMISSION_GRANTED
        ) {
            requestPermissions(
                arrayOf(Manifest.permission.ACCESS_FINE_LOCATION),
                100
            )
            true
        } else {
            false
        }
    }

    private fun startSensors() {
        // sensorManager is assigned in onViewCreated, which runs before onResume; if it is still
        // null every call here is skipped.
        accelerometer = sensorManager?.getDefaultSensor(Sensor.TYPE_ACCELEROMETER)
        magnetometer = sensorManager?.getDefaultSensor(Sensor.TYPE_MAGNETIC_FIELD)
        sensorManager?.registerListener(this, accelerometer, SensorManager.SENSOR_DELAY_NORMAL)
        sensorManager?.registerListener(this, magnetometer, SensorManager.SENSOR_DELAY_NORMAL)

        context?.let { ctx ->
            if (!locationService.isRunning() && locationService.hasLocationPermission(ctx)) {
                locationService.start(ctx)
            }
        }
    }

    private fun openAppSettings() {
        context?.let { ctx ->
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", ctx.packageName, null)
            intent.data = uri
            startActivity(intent)
        }
    }

    /**
     * Called from both onPause and onStop, so stop can run twice in a row; any exception it throws
     * is swallowed.
     */
    private fun stopSensors() {
        sensorManager?.unregisterListener(this, accelerometer)
        sensorManager?.unregisterListener(this, magnetometer)
        try {
            locationService.stop()
        } catch (e: Exception) {
        }
    }

    private fun vibrate() {
        val vibrator = context?.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // One shot of 500 ms at amplitude 155 on the 1..255 scale; older releases get a 500 ms
            // vibration at default strength.
            vibrator?.vibrate(VibrationEffect.createOneShot(500, 155))
        } else {
            @Suppress("DEPRECATION")
            vibrator?.vibrate(500L)
        }
    }

    override fun onStop() {
        stopSensors()
        super.onStop()
    }

    /**
     * Shows a warning and opens the system details page for the app in a new task.
     */
    override fun onLocationStop() {
        context?.let { ctx ->
            Toast.makeText(ctx, resources.getString(R.string.warning_enable_location), Toast.LENGTH_LONG)
                .show()
            val intent = Intent()
            intent.action = Settings.ACTION_APPLICATION_DETAILS_SETTINGS
            val uri = Uri.fromParts("package", "kdev.prayertimes", null)
            intent.data = uri
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            startActivity(intent)
        }
    }

    override fun onLocationStart() {
    }

    override fun onAccuracyChanged(sensor: Sensor, accuracy: Int) {
        // No-op: accuracy events are not used.
    }

    /**
     * Turns the latest accelerometer and magnetometer readings into a heading and animates both
     * views to it. Events inside the 400 ms window are dropped before their values are copied, so
     * gravity and geomagnetic keep the last accepted readings.
     */
    override fun onSensorChanged(event: SensorEvent) {
        // Handle at most one update every 400 ms.
        if (System.currentTimeMillis() < lastUpdateTime + 400) return

        when (event.sensor.type) {
            Sensor.TYPE_MAGNETIC_FIELD -> {
                System.arraycopy(event.values, 0, geomagnetic, 0, 3)
                geomagneticLoaded = true
            }
            Sensor.TYPE_ACCELEROMETER -> {
                System.arraycopy(event.values, 0, gravity, 0, 3)
                gravityLoaded = true
            }
            else -> return
        }

        if (!gravityLoaded || !geomagneticLoaded) return

        val inclinationMatrix = FloatArray(9)
        val rotationMatrix = FloatArray(9)
        // getRotationMatrix returns false when the readings give no usable matrix, for example in
        // free fall; the event is then ignored.
        if (!SensorManager.getRotationMatrix(rotationMatrix, inclinationMatrix, gravity, geomagnetic)) return

        val orientation = FloatArray(3)
        SensorManager.getOrientation(rotationMatrix, orientation)

        // getOrientation gives the azimuth in radians in -π..π, so this is -180..180 degrees. The
        // text uses it as is, and the views rotate by its negative so the compass turns against
        // the device heading: a heading of 30° rotates them to -30°.
        azimuth = Math.toDegrees(orientation[0].toDouble())
        updateDirectionText(azimuth.toFloat())
        azimuth = -azimuth

        val ra = RotateAnimation(
            lastAngle,
            azimuth.toFloat(), Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f
        )
        ra.interpolator = LinearInterpolator()
        // A 1 ms animation with fillAfter jumps the views to the new angle and holds them there
        // after it ends.
        ra.duration = 1
        ra.fillAfter = true

        compassView.startAnimation(ra)
        // The needle gets the same animation on top of its rotation property, which holds the
        // Qibla bearing, so it keeps pointing to the Qibla while the compass turns.
        needleView.startAnimation(ra)
        lastAngle = azimuth.toFloat()

        // Only headings within 2° of north, after negation, reach this branch.
        if (azimuth < 2 && azimuth > -2) {
            // Heading is close to zero: fade the compass back in and vibrate.
            compassView.alpha = 0.7f
            compassView.animate().alpha(1f).setDuration(1000).start()
            vibrate()
        } else {
            compassView.alpha = 0.7f
        }

        lastUpdateTime = System.currentTimeMillis()
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        directionText = view.findViewById(R.id.textDirection)
        compassView = view.findViewById(R.id.compass)
        needleView = view.findViewById(R.id.needle)

        // Coordinates are kept as the raw long bits of each Double; when nothing is stored, the
        // defaults come from string resources parsed to Double.
        context?.let { ctx ->
            // Point the needle using the last saved location until a new
            // one arrives.
            val latitude = Double.fromBits(PreferencesProvider.getPreferences(ctx).getLong(
                "_31", getString(R.string.default_lat).toDouble().toRawBits()
            ))
            val longitude = Double.fromBits(PreferencesProvider.getPreferences(ctx).getLong(
                "_32", getString(R.string.default_longt).toDouble().toRawBits()
            ))
            val bearing = computeQiblaBearing(latitude, longitude)
            // Rounded to whole degrees, so 118.4 becomes 118.
            val rotation = Math.round(bearing).toFloat()
            needleView.rotation = rotation
            qiblaBearing = rotation

            // Kept for startSensors, which needs the sensor manager to register the listeners.
            sensorManager = ctx.getSystemService(Context.SENSOR_SERVICE) as SensorManager
            locationManager = ctx.getSystemService(Context.LOCATION_SERVICE) as LocationManager
        }
    }

    private fun updateLocation(currentLocation: Location) {
        val screen = view ?: return
        // Returns without drawing or saving when the view or its root layout is gone, as after the
        // view is destroyed.
        if (screen.findViewById<ConstraintLayout>(R.id.root) == null) return

        lastLocation = currentLocation
        val angle = Math.round(computeQiblaBearing(currentLocation.latitude, currentLocation.longitude)).toFloat()
        needleView.rotation = angle
        qiblaBearing = angle

        // angle is a rounded bearing in 0..360, so only 0 and 1 make the screen fully opaque.
        if (angle < 2 && angle > -2) {
            requireView().findViewById<ViewGroup>(R.id.root).alpha = 1f
        } else {
            requireView().findViewById<ViewGroup>(R.id.root).alpha = 0.7f
        }
        // With qiblaBearing just set to angle, the text reads 0°.
        updateDirectionText(angle)

        // Stored in full, as each Double's bits, so the next opening points from the same place.
        context?.let { ctx ->
            PreferencesProvider.getPreferences(ctx).edit().putLong(
                "_31", currentLocation.latitude.toRawBits()
            ).apply()
            PreferencesProvider.getPreferences(ctx).edit().putLong(
                "_32", currentLocation.longitude.toRawBits()
            ).apply()
        }
    }

    override fun onLocationUpdated(currentLocation: Location) {
        updateLocation(currentLocation)
    }

    /**
     * Initial great-circle bearing, in degrees clockwise from north, from the given point to fixed
     * Kaaba coordinates.
     */
    private fun computeQiblaBearing(myLatitude: Double, myLongitude: Double): Double {
        val meccaLatitude = 21.4232364
        val meccaLongitude = 39.823739
        val rightAngle = 90 * Math.PI / 180
        val lat = Math.toRadians(myLatitude)
        val lon = Math.toRadians(myLongitude)
        val meccaLat = Math.toRadians(meccaLatitude)
        val meccaLon = Math.toRadians(meccaLongitude)
        // theta is the central angle between the two points, since cos(Δlat) − (1 − cos Δlon)·cos
        // lat·cos meccaLat equals sin lat·sin meccaLat + cos lat·cos meccaLat·cos Δlon. At the
        // Kaaba's own coordinates theta is 0, the next division is 0/0 and the result is NaN,
        // which Math.round in the callers turns into 0.
        val theta = Math.acos(cos(lat - meccaLat) - (1.0 - cos(lon - meccaLon)) * cos(lat) * cos(meccaLat))
        // cos(theta + lat − rightAngle) equals sin(theta + lat), which reduces this to the
        // initial-bearing formula. acos gives 0..180°, east or west of north.
        val alpha = Math.toDegrees(Math.acos((sin(meccaLat) - cos(theta + lat - rightAngle)) / (cos(lat) * sin(theta)) + 1.0))
        // When the Kaaba lies west (meccaLon < lon) the bearing is mirrored into 180..360.
        return if (meccaLon - lon < 0) 360.0 - alpha else alpha
    }

    private fun updateDirectionText(angle: Float) {
        // direction is the Qibla bearing minus the heading: with qiblaBearing 118 and heading 30
        // it shows 88°. A value above 360, such as 300 − (−90) = 390, leaves the old text in
        // place; negative values are shown with their sign.
        val direction = (angle - qiblaBearing) * -1
        if (direction > 360) return
        directionText.text = Integer.toString(direction.toInt()) + "°"
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        context?.let { ctx ->
            super.onRequestPermissionsResult(requestCode, permissions, grantResults)
            // Same request code requestLocationPermission asks with.
            val requestLocation: Int = 100
            if (requestCode == requestLocation) {
                // An empty result array, as when the request is interrupted, counts as a refusal
                // and opens the settings page.
                if (grantResults.isNotEmpty() && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    try {
                        locationService.stop()
                    } catch (ignored: Exception) {
                    }

                    // The old tracker is stopped and a fresh one built before startSensors, which
                    // starts it now that permission is held.
                    locationService = LocationTracker(ctx, this)
                    startSensors()
                } else {
                    openAppSettings()
                }
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        context?.let { ctx ->
            val REQUEST_CHECK_SETTINGS = 1
            // Code 1 is the one onLocationError passes to startResolutionForResult.
            if (requestCode == REQUEST_CHECK_SETTINGS) {
                // RESULT_OK does nothing; on cancel the task is cleared and the app starts again
                // at SplashActivity.
                if (resultCode == Activity.RESULT_OK) {
                } else if (resultCode == Activity.RESULT_CANCELED) {
                    // This is an explicit answer to the dialog: cannot proceed.
                    Toast.makeText(ctx, resources.getString(R.string.warning_enable_location), Toast.LENGTH_LONG)
                        .show()
                    val i = Intent(ctx, SplashActivity::class.java)
                    i.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(i)
                    activity?.finish()
                }
            }
        }
    }

    /**
     * Only a ResolvableApiException opens a resolution dialog; other errors and a failed send are
     * ignored.
     */
    override fun onLocationError(exception: Exception) {
        activity?.let { act ->
            try {
                (exception as? ResolvableApiException)?.startResolutionForResult(act, 1)
            } catch (ignored: IntentSender.SendIntentException) {
            }
        }
    }

    /**
     * Both location callbacks go through updateLocation, so the first fix and later ones are
     * handled the same way.
     */
    override fun onLocationFound(currentLocation: Location) {
        updateLocation(currentLocation)
    }
}
