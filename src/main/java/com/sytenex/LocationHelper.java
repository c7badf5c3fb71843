/*
 * Reads a single cached position when constructed and then unregisters, so later movement never
 * reaches it. The position goes into static latitude and longitude shared by every instance.
 * String getters return "Unknown" when this instance has no fix. geocodeLocation turns the static
 * coordinates into static address fields, which the address getters return. To get an address,
 * construct the helper, call geocodeLocation, then read the getters. showSettingsAlert offers to
 * open location settings and, on Cancel, hands control to a SplashScreen.
 */
package com.sytenex;

import android.app.AlertDialog;
import android.app.Service;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;
import android.provider.Settings;

import java.util.List;
import java.util.Locale;

public class LocationHelper extends Service implements LocationListener {
    private final Context context;
    private boolean gpsEnabled = false;
    private boolean networkEnabled = false;
    private boolean locationAvailable = false;

    /**
     * Static, so any instance that reads a fix overwrites the values for all instances, including
     * those without a fix of their own.
     */
    public static double latitude;
    public static double longitude;
    private Location location;
    protected LocationManager locationManager;
    /**
     * Returned by every string getter when this instance's location is null.
     */
    private  String defaultValue = "Unknown";

    public LocationHelper(Context context) {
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

            if (!gpsEnabled && !networkEnabled) {

            } else {
                this.locationAvailable = true;

                // First get location from Network Provider
                if (networkEnabled) {
                    // Same 60000 ms and 10 m limits; the registration lasts only until the
                    // removeUpdates call below.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER, 60000, 10, this);

                    if (locationManager != null) {
                        location = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);

                        if (location != null) {
                            latitude = location.getLatitude();
                            longitude = location.getLongitude();
                        }
                    }
                }

                if (gpsEnabled) {
                    // GPS is consulted only when the network produced no cached fix.
                    if (location == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER, 60000, 10, this);

                        if (locationManager != null) {
                            location = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);

                            if (location != null) {
                                latitude = location.getLatitude();
                                longitude = location.getLongitude();
                            }
                        }
                    }
                }
            }
            // The callbacks are empty, so the updates asked for above are released once the
            // last-known fix has been read.
            locationManager.removeUpdates(this);

        } catch (Exception ex) {
        }
        // A throw before removeUpdates skips it, because that call sits inside the try; location
        // is returned as it stands, possibly null.
        return location;
    }

    /**
     * Rewrites the shared static latitude from this instance's fix, then turns it into text by
     * string concatenation.
     */
    public String getLatitude(){
        if(location != null){
            latitude = location.getLatitude();
            return latitude + "";
        }
        return defaultValue;
    }

    public String getLongitude(){
        if(location != null){
            longitude = location.getLongitude();
            return longitude + "";
        }
        return defaultValue;
    }

    /**
     * True when a provider was on at construction, even if no fix was found.
     */
    public boolean canGetLocation() {
        return this.locationAvailable;
    }

    /**
     * Not cancelable, so the user has to press Settings or Cancel to close it.
     */
    public void showSettingsAlert() {
        AlertDialog.Builder alertDialog = new AlertDialog.Builder(context);
        alertDialog.setTitle("Enable Location");
        alertDialog.setMessage("GPS is not enabled. Do you want to go to the settings menu?");
        alertDialog.setIcon(R.drawable.ic_action_location);
        alertDialog.setPositiveButton("Settings", new SettingsClickListener());
        alertDialog.setNegativeButton("Cancel", new CancelClickListener());
        alertDialog.setCancelable(false);
        alertDialog.show();
    }

    class SettingsClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
        }
    }
    /**
     * Casts the helper's context to SplashScreen, so this button needs the helper to be built with
     * a SplashScreen; any other context throws ClassCastException here.
     */
    class CancelClickListener implements DialogInterface.OnClickListener{
        @Override
        public void onClick(DialogInterface dialogInterface, int i) {
            dialogInterface.cancel();
            ((SplashScreen)  context).goToCategories();
        }
    }

    /**
     * Static and filled only by geocodeLocation; a failed lookup leaves the previous values, and
     * before any lookup they are null.
     */
    public static String addressLine1;
    public static String addressLine2;
    public static String city;
    public static String state;
    public static String postalCode;
    public static String country;

    /**
     * Uses the static coordinates, which another instance may have written, and asks for at most
     * one English-language result. Geocoder.getFromLocation blocks the calling thread. An empty
     * result makes get(0) throw; that exception and any I/O error are swallowed, leaving the
     * fields unchanged.
     */
    public  void geocodeLocation(){
        Geocoder geocoder = new Geocoder(context, Locale.ENGLISH);
        try{
            if (location != null) {
                List<Address> addressList = geocoder.getFromLocation(latitude, longitude, 1);
                addressLine1 = addressList.get(0).getAddressLine(0);
                // Address.getAddressLine returns null when the address has only one line.
                addressLine2 = addressList.get(0).getAddressLine(1);
                city = addressList.get(0).getLocality();
                state = addressList.get(0).getAdminArea();
                postalCode = addressList.get(0).getPostalCode();
                country = addressList.get(0).getCountryName();
            }
        }catch (Exception e){
        }
    }

    /**
     * Checks only for a fix, not for a finished geocode, so before geocodeLocation succeeds these
     * can return null instead of "Unknown".
     */
    public String getAddressLine1(){
        return location != null ? addressLine1 : defaultValue;
    }
    public String getAddressLine2(){
        return location != null ? addressLine2 : defaultValue;
    }
    public String getCity(){
        return location != null ? city : defaultValue;
    }
    public String getState(){
        return location != null ? state : defaultValue;
    }
    public String getPostalCode(){
        return location != null ? postalCode : defaultValue;
    }
    public String getCountry(){
        return location != null ? country : defaultValue;
    }

    /**
     * Empty, so updates delivered before removeUpdates runs change nothing.
     */
    @Override
    public void onLocationChanged(Location location) {}

    @Override
    public void onProviderDisabled(String s) {}

    @Override
    public void onProviderEnabled(String s) {}

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {}

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
