package cz.nordevio.adamviewer.util;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

/**
 * Gives the device's last known location from the network or GPS provider.
 */
public class GPSTracker {

    private final LocationManager mLocationManager;

    public GPSTracker(Context context) {
        mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public boolean canGetLocation() {
        // True if either provider is enabled. Says nothing about whether permission is granted.
        return mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                || mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
    }

    /**
     * Null when no location is known or the location permission is missing.
     */
    public Location getLocation() {
        try {
            // Network is tried first. GPS is used only when network has no fix; the two fixes are
            // not compared for age.
            Location location = mLocationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            if (location == null) {
                location = mLocationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            }
            return location;
        } catch (SecurityException e) {
            return null;
        }
    }
}
