/*
 * Callbacks for location tracking: start and stop, updated and found locations, and errors passed
 * as exceptions.
 */
package kdev.prayertimes.ui;

import android.location.Location;

public interface LocationTrackerListener {
    public void onLocationUpdated(Location location);
    public void onLocationFound(Location location);
    public void onLocationStop();
    public void onLocationStart();
    public void onLocationError(Exception exception);
}
