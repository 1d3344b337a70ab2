/*
 * Asks the location service for a single fix and hands it to a LocationResult callback.
 * getLocation registers one shared listener with each enabled provider on the main looper and
 * schedules lastKnownLocation on a main-thread handler. Whichever of the two runs first calls
 * stop, which cancels the other path and unregisters the listener, and then reports.
 * locationManager and locationResult are set by getLocation and read by both paths, so getLocation
 * must run before either can fire.
 */
package com.garsanor.dropp.Util;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

/**
 * One location fix from the GPS or network provider. The first update wins; after 20 s without one
 * the newest last known location (or null) is handed over. The result comes on the main thread.
 */
public class MyLocation {

    /**
     * gotLocation can receive null from the timeout path when neither provider has a last known
     * fix.
     */
    public static abstract class LocationResult {
        public abstract void gotLocation(Location location);
    }

    private static final long WAIT_MS = 20000;

    private LocationManager locationManager;
    private LocationResult locationResult;
    private final Handler handler = new Handler(Looper.getMainLooper());

    private final LocationListener listener = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            // stop runs before reporting so the pending timeout is cancelled and the listener is
            // detached from both providers.
            stop();
            locationResult.gotLocation(location);
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    private final Runnable lastKnownLocation = new Runnable() {
        @Override
        public void run() {
            stop();
            Location gps = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            Location network = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
            // GPS wins ties and wins whenever network has no fix. For example, gps time 1000
            // against network 900 reports gps. A null gps reports network, which may itself be
            // null.
            if (gps != null && (network == null || gps.getTime() >= network.getTime()))
                locationResult.gotLocation(gps);
            else
                locationResult.gotLocation(network);
        }
    };

    /** Returns false when no provider is enabled; otherwise the result is called back later. */
    public boolean getLocation(Context context, LocationResult result) {
        // Both fields are overwritten on each call, so a second call while one is pending sends
        // any later report to the newer callback.
        locationResult = result;
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        boolean gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
        boolean networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        // Nothing is registered or scheduled here, so no callback will ever follow a false return.
        if (!gpsEnabled && !networkEnabled)
            return false;

        // A minTime of 0 and a minDistance of 0 ask for updates as often as the provider gives
        // them. The main looper puts onLocationChanged on the main thread.
        if (gpsEnabled)
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        if (networkEnabled)
            locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, listener, Looper.getMainLooper());
        handler.postDelayed(lastKnownLocation, WAIT_MS);
        return true;
    }

    /**
     * Shared by both paths. removeCallbacks drops any pending timeout, and removeUpdates detaches
     * the listener from every provider it was registered with.
     */
    private void stop() {
        handler.removeCallbacks(lastKnownLocation);
        locationManager.removeUpdates(listener);
    }
}
