/*
 * Stand-in for Play services' FusedLocationProviderClient (com.google.android.gms:
 * play-services-location), because Play services is not on the devices and hosts this app runs on.
 * getLastLocation() hands on to android.location.LocationManager: the last known location of the
 * GPS provider, else the network provider, else the passive one (null when none has a fix),
 * answered through a play-services-tasks Task whose listeners run on the main looper. Without the
 * location permission the task fails with the SecurityException.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.List;

public class FusedLocationProviderClient {

    private final Context context;

    public FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    public Task<Location> getLastLocation() {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            List<String> providers = locationManager.getAllProviders();
            // Takes the first provider with a fix in this order, not the newest fix, so an old GPS
            // fix wins over a newer network one; the real client fuses its sources instead.
            for (String provider : new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}) {
                Location location = providers.contains(provider) ? locationManager.getLastKnownLocation(provider) : null;
                if (location != null) {
                    return Tasks.forResult(location);
                }
            }
            return Tasks.forResult(null);
        } catch (SecurityException e) {
            return Tasks.forException(e);
        }
    }
}
