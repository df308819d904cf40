/*
 * Shows the activity_prayer_time_received layout and does nothing else.
 */
package kdev.prayertimes.activity

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import kdev.prayertimes.R

class PrayerTimeReceived : AppCompatActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_prayer_time_received)
    }
}
