/*
 * Keeps one process-wide tracker that reads the device's last known position from the network or
 * GPS provider and exposes it as latitude and longitude. getLocation must run first. It checks
 * which providers are on, registers this object for updates and fills lastLocation, which the
 * getters and canGetLocation then read. showSettingsAlert offers a jump to the system location
 * settings, and stopUsingGps unregisters the updates.
 */
package com.app.chkfake.utils;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.traceology.delarue.R;

public class LocationTracker implements LocationListener {
    /**
     * Shared instance. It keeps the context from its first creation until resetInstance clears it.
     */
    private static LocationTracker instance = null;
    boolean gpsEnabled = false;
    boolean networkEnabled = false;
    boolean locationEnabled = false;
    double latitude;
    double longitude;
    Location lastLocation;
    /**
     * Set by getLocation and null until then, so stopUsingGps does nothing before the first call.
     */
    protected LocationManager locationManager;
    private Context context;

    private LocationTracker(Context context) {
        this.context = context;
    }

    /**
     * Synchronized so concurrent first calls create a single object. Once an instance exists, the
     * context argument is ignored.
     */
    public static synchronized LocationTracker getInstance(Context context) {
        if (instance == null) {
            instance = new LocationTracker(context);
        }
        return instance;
    }

    public static synchronized void resetInstance() {
        instance = null;
    }

    /**
     * Reflects the last getLocation call: true when at least one of the two providers was enabled.
     */
    public boolean canGetLocation() {
        return this.locationEnabled;
    }

    /**
     * Falls back to the cached value when no location is stored, which is 0.0 before any fix.
     */
    public double getLatitude() {
        if (lastLocation != null) {
            latitude = lastLocation.getLatitude();
        }
        return latitude;
    }


    public Location getLocation() {
        try {
            locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
            // Both provider states are kept in fields so that onProviderDisabled can reuse them
            // later.
            gpsEnabled = locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
            networkEnabled = locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER);
            if (gpsEnabled || networkEnabled) {
                this.locationEnabled = true;
                if (networkEnabled) {
                    // The network provider is tried first, with updates requested at most every
                    // 60000 ms and 10 m.
                    locationManager.requestLocationUpdates(
                            LocationManager.NETWORK_PROVIDER,
                            60000,
                            10, this);
                    DebugLog.debug("Network", "Network");
                    if (locationManager != null) {
                        lastLocation = locationManager
                                .getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
                        if (lastLocation != null) {
                            latitude = lastLocation.getLatitude();
                            longitude = lastLocation.getLongitude();
                        }
                    }
                }

                if (gpsEnabled) {
                    // GPS is consulted only when no location is stored yet, including one kept
                    // from an earlier call, so a network fix takes precedence.
                    if (lastLocation == null) {
                        locationManager.requestLocationUpdates(
                                LocationManager.GPS_PROVIDER,
                                60000,
                                10, this);
                        DebugLog.debug("GPS Enabled", "GPS Enabled");
                        if (locationManager != null) {
                            lastLocation = locationManager
                                    .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                            if (lastLocation != null) {
                                latitude = lastLocation.getLatitude();
                                longitude = lastLocation.getLongitude();
                            }
                        }
                    }
                }

            } else {
                this.locationEnabled = false;
            }
        } catch (Exception e) {
            // Any failure, such as a SecurityException when location permission is missing, is
            // printed, and the stored location is returned, possibly null.
            e.printStackTrace();
        }
        // May be null when neither provider had a last known location.
        return lastLocation;
    }


    public double getLongitude() {
        if (lastLocation != null) {
            longitude = lastLocation.getLongitude();
        }
        return longitude;
    }


    public void showSettingsAlert() {
        try {
            final Dialog dialog = new Dialog(context);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.setContentView(R.layout.gps_tracker_dialog);
            TextView text = (TextView) dialog.findViewById(R.id.text);
            TextView panopticCreated = (TextView) dialog.findViewById(R.id.panoptic_created);
            TextView dialogTextViewOk = (TextView) dialog.findViewById(R.id.dialogTextViewOK);
            TextView dialogTextViewCancel = (TextView) dialog.findViewById(R.id.dialogTextViewCancel);
            dialogTextViewOk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                    Intent intent = new Intent(android.provider.Settings.ACTION_LOCATION_SOURCE_SETTINGS);
                    // Opens the system location-source settings after the dialog is closed.
                    context.startActivity(intent);
                }
            });
            dialogTextViewCancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    dialog.dismiss();
                }
            });
            dialog.show();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void stopUsingGps() {
        if (locationManager != null) {
            // removeUpdates with this listener drops its registrations for both providers.
            locationManager.removeUpdates(LocationTracker.this);
        }
    }

    /**
     * Fixes delivered here are not stored. lastLocation changes only in getLocation and
     * onProviderDisabled.
     */
    @Override
    public void onLocationChanged(Location location) {

    }

    @Override
    public void onStatusChanged(String s, int i, Bundle bundle) {
    }

    @Override
    public void onProviderEnabled(String s) {
    }

    @Override
    public void onProviderDisabled(String s) {
        // Uses gpsEnabled as recorded by the last getLocation call. Whichever provider was
        // disabled, GPS is retried only while no location is stored.
        if (gpsEnabled) {
            if (lastLocation == null) {
                locationManager.requestLocationUpdates(
                        LocationManager.GPS_PROVIDER,
                        60000,
                        10, this);
                DebugLog.debug("GPS Enabled", "GPS Enabled");
                if (locationManager != null) {
                    lastLocation = locationManager
                            .getLastKnownLocation(LocationManager.GPS_PROVIDER);
                    if (lastLocation != null) {
                        latitude = lastLocation.getLatitude();
                        longitude = lastLocation.getLongitude();
                    }
                }
            }
        }
    }

}
