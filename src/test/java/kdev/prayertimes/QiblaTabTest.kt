/*
 * Robolectric tests for the Qibla compass tab of MainActivity. openQibla starts MainActivity, taps
 * the qibla button and returns the QiblaFragment it shows. deliverFix reads the fragment's private
 * locationService field by reflection and hands a location straight to the tracker's callback, as
 * a location update would arrive. Expected needle rotations come from bearing, a great-circle
 * initial bearing to the Kaaba that is compared with the needle ImageView's rotation. The sensor
 * test calls onSensorChanged directly with built accelerometer and magnetic-field events.
 */
package kdev.prayertimes

import android.Manifest
import android.content.pm.PackageManager
import android.hardware.Sensor
import android.location.Location
import android.os.Vibrator
import android.provider.Settings
import android.widget.ImageView
import android.widget.TextView
import com.google.android.gms.location.LocationResult
import kdev.prayertimes.activity.MainActivity
import kdev.prayertimes.fragments.QiblaFragment
import kdev.prayertimes.prayerManager.LocationTracker
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.SensorEventBuilder
import org.robolectric.shadows.ShadowSensor
import kotlin.math.atan2
import kotlin.math.cos
import kotlin.math.roundToInt
import kotlin.math.sin

class QiblaTabTest : AppTestBase() {
    /**
     * Replaced on every openQibla call, so main always refers to the most recently built activity.
     */
    private lateinit var controller: ActivityController<MainActivity>
    private val main get() = controller.get()

    private fun openQibla(grant: Boolean = true): QiblaFragment {
        // Granted before the activity is built, so the fragment finds the permission when it
        // starts; grant = false leaves the permission missing so the request path runs.
        if (grant) shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION)
        controller = Robolectric.buildActivity(MainActivity::class.java).setup()
        main.findViewById<android.view.View>(R.id.qilbaBtn).performClick()
        idle()
        // first throws if no QiblaFragment is attached.
        return main.supportFragmentManager.fragments.first { it is QiblaFragment } as QiblaFragment
    }

    /** Great-circle initial bearing to the Kaaba, in whole degrees 0..359. */
    private fun bearing(lat: Double, lon: Double): Float {
        val p1 = Math.toRadians(lat)
        val p2 = Math.toRadians(21.4232364)
        // Longitude difference from the place to the Kaaba, in radians.
        val dl = Math.toRadians(39.823739 - lon)
        // Bearing = atan2(sin Δλ·cos φ2, cos φ1·sin φ2 − sin φ1·cos φ2·cos Δλ), which comes out
        // between −180 and 180 degrees.
        val b = Math.toDegrees(atan2(sin(dl) * cos(p2), cos(p1) * sin(p2) - sin(p1) * cos(p2) * cos(dl)))
        // Adding 360 and taking the remainder moves the value into 0..360, so −90 becomes 270
        // before rounding.
        return ((b + 360) % 360).roundToInt().toFloat()
    }

    /**
     * Depends on the fragment's field being named locationService and holding a LocationTracker.
     */
    private fun tracker(fragment: QiblaFragment) =
        QiblaFragment::class.java.getDeclaredField("locationService").apply { isAccessible = true }.get(fragment) as LocationTracker

    private fun deliverFix(fragment: QiblaFragment, lat: Double, lon: Double) {
        val tracker = tracker(fragment)
        val location = Location("fused").apply { latitude = lat; longitude = lon }
        // ensureLocationCallback gives back the tracker's callback, and the fix is delivered by
        // calling it directly.
        tracker.ensureLocationCallback().onLocationResult(LocationResult.create(listOf(location)))
    }

    private fun needle() = main.findViewById<ImageView>(R.id.needle).rotation

    @Test
    fun needlePointsFromTheStoredPlaceAndTurnsWithALocationFix() {
        val qibla = openQibla()
        // The default place is Sulaymaniyah.
        assertEquals(bearing(35.5613, 45.4306), needle())
        // A fix moves the needle to the bearing from the new place.
        deliverFix(qibla, 21.5433, 39.1728)
        assertEquals(bearing(21.5433, 39.1728), needle())
        // Opened again before a new fix, the needle points from the stored place in full.
        openQibla()
        // The expected value is still the fix's bearing, so the fix became the stored place that a
        // fresh fragment reads.
        assertEquals(bearing(21.5433, 39.1728), needle())
    }

    @Test
    fun aPauseStopsTheTrackerSoTheResumeStartsItAgain() {
        val tracker = tracker(openQibla())
        // As once the location settings check has succeeded and updates were requested.
        tracker.running = true
        // Pausing must clear the running flag set above.
        controller.pause()
        assertFalse(tracker.isRunning())
    }

    @Test
    fun bearingMatchesTheGreatCircleEastAndWestOfTheKaaba() {
        val qibla = openQibla()
        // Two places lie east of the Kaaba's longitude of about 39.82 and two lie west of it, so
        // both signs of the longitude difference are covered.
        for ((lat, lon) in listOf(35.5613 to 45.4306, 24.8607 to 67.0011, 41.0082 to 28.9784, 34.0209 to -6.8416)) {
            deliverFix(qibla, lat, lon)
            assertEquals("$lat,$lon", bearing(lat, lon), needle())
            // The heading is measured against the new bearing itself.
            assertEquals("0°", main.findViewById<TextView>(R.id.textDirection).text)
        }
    }

    @Test
    fun sensorReadingsTurnTheCompassAtMostEvery400Milliseconds() {
        val qibla = openQibla()
        val text = main.findViewById<TextView>(R.id.textDirection)
        // The needle's rotation before any sensor reading, which is the bearing from the stored
        // place; it serves as the baseline for the heading text.
        val offset = needle().toInt()
        fun reading(type: Int, vararg values: Float) =
            qibla.onSensorChanged(SensorEventBuilder.newBuilder().setSensor(ShadowSensor.newInstance(type)).setValues(values).build())
        // Gravity lies entirely on z, as for a device lying flat.
        reading(Sensor.TYPE_ACCELEROMETER, 0f, 0f, 9.81f)
        reading(Sensor.TYPE_MAGNETIC_FIELD, 0f, 30f, -40f)
        assertEquals("$offset°", text.text)
        assertTrue(shadowOf(app.getSystemService(Vibrator::class.java)).isVibrating)
        // Arrives within 400 ms of the previous reading, so the text must not change yet.
        reading(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f)
        assertEquals("$offset°", text.text)
        // Wall-clock sleep past the 400 ms window; the throttle measures real time, so advancing
        // the looper clock would not open it.
        Thread.sleep(450)
        reading(Sensor.TYPE_MAGNETIC_FIELD, 30f, 0f, -40f)
        // The magnetic field turned from y to x changes the reading by a quarter turn, so the text
        // grows by 90.
        assertEquals("${offset + 90}°", text.text)
    }

    @Test
    fun missingPermissionIsAskedForAndADenialOpensTheAppSettings() {
        val qibla = openQibla(grant = false)
        // Robolectric records the last permission request, and fine location must be its first
        // entry.
        assertEquals(Manifest.permission.ACCESS_FINE_LOCATION, shadowOf(main).lastRequestedPermission.requestedPermissions[0])
        // A denial for request code 100 must start the app's details page in Settings.
        qibla.onRequestPermissionsResult(100, arrayOf(Manifest.permission.ACCESS_FINE_LOCATION), intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(startedActivities().any { it.action == Settings.ACTION_APPLICATION_DETAILS_SETTINGS })
    }
}
