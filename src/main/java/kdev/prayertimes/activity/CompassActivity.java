/*
 * Activity that declares no members and keeps Activity's default behavior.
 */
package kdev.prayertimes.activity;

import android.app.Activity;

public class CompassActivity extends Activity {
}
