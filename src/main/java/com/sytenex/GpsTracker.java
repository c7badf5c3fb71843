/*
 * Looks up the device position once, when the constructor runs getLocation. getLocation reads
 * which providers are on, registers this object for updates (network first, GPS only when the
 * network gave no last-known fix) and seeds location, latitude and longitude from that last-known
 * fix. Later onLocationChanged refreshes latitude and longitude but leaves location as it was.
 * Although it extends Service, it is built with new and a caller-supplied Context, and it refuses
 * binding.
 */
package com.sytenex;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

public class GpsTracker extends Service implements LocationListener {

    /**
     * Supplies the LocationManager; getLocation relies on it, not on the Service's own context.
     */
    private final Context context;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    /**
     * Set to true by getLocation when at least one provider is on and never set back to false, so
     * it can be true while location is still null.
     */
    boolean locationAvailable = false;

    Location location;
    /**
     * Both stay 0.0 until a non-null fix is read, so 0.0 cannot be told apart from a real
     * coordinate at 0.
     */
    double latitude;
    double longitude;

    protected LocationManager locationManager;

    public GpsTracker(Context context) {
        this.context = context;
        getLocation();
    }

    public Location getLocation() {
        try {
            locationManager = (LocationManager) context
                    .getSystemService(LOCATION_SERVICE);

            gpsEnabled = locationManager
                    .isProviderEnabled(LocationManager.GPS_PROVIDER);

            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);

            // With both providers off nothing is registered and location keeps its previous value,
            // which is null on the first call.
            if (!gpsEnabled && !networkEnabled) {

            } else {
                this.locationAvailable = true;

                // First get location from Network Provider
                if (networkEnabled) {
                    // Asks for updates no more often than every 60000 ms and only after a move of
                    // at least 10 m.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 60000, 10, this);
                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        updateCoordinates();

                    }
                }
                // if GPS Enabled get lat/long using GPS Services
                if (gpsEnabled) {
                    // GPS is tried only when the network returned no cached fix, so an older
                    // network fix is used ahead of GPS.
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, 60000, 10, this);
                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            updateCoordinates();

                        }
                    }
                }

            } // end if

        } catch (Exception ex) {
        }
        // Null when no provider is on or no cached fix exists; any exception in the block above,
        // such as a SecurityException without location permission, is swallowed and whatever
        // location held is returned.
        return location;
    }

    /**
     * Copies coordinates only from a non-null location, so a null fix keeps the earlier latitude
     * and longitude.
     */
    public void updateCoordinates(){
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    public boolean canGetLocation() {
        return this.locationAvailable;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Changes only latitude and longitude; the location field and the value getLocation returns
     * still hold the cached fix.
     */
    @Override
    public void onLocationChanged(Location location) {
        if (location != null) {
            latitude = location.getLatitude();
            longitude = location.getLongitude();
        }
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }
}
