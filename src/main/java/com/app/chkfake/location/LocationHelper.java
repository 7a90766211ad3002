/*
 * Gets the device location through the fused location provider for an activity and reports each
 * fix to a LocationCallback listener. The constructor checks location settings first, and only
 * when they are usable and permission is held does it request either repeated updates or one
 * last-known fix, depending on requestUpdates. Settings that need fixing start a resolution
 * dialog, and missing permissions are requested under code 1003, whose results the activity must
 * pass to onRequestPermissionsResult. Every fix from the repeated updates or the last-known lookup
 * is also stored in a static field shared by all instances and read through getLastLocation.
 */
package com.app.chkfake.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.tasks.Task;

import com.app.chkfake.permission.PermissionCallback;
import com.app.chkfake.permission.PermissionUtils;
import com.app.chkfake.utils.AppUtils;
import com.google.android.gms.common.api.ResolvableApiException;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.LocationServices;
import com.google.android.gms.location.LocationSettingsRequest;
import com.google.android.gms.location.LocationSettingsResponse;
import com.traceology.delarue.R;

public class LocationHelper implements PermissionCallback {
    private static final String TAG = "a";

    /**
     * Interval in milliseconds (60000 is one minute), used both for the settings check and for
     * update requests.
     */
    private final int locationInterval = 60000;
    /**
     * Passed to startResolutionForResult, so the outcome of the settings dialog reaches the
     * activity's onActivityResult under 1001.
     */
    private final int resolutionRequestCode = 1001;
    private Activity activity;
    private com.google.android.gms.location.FusedLocationProviderClient fusedLocationClient;
    /**
     * Set only by requestLastLocation, from the one-shot last-known fix.
     */
    protected Location location;
    /**
     * Static, so it holds the latest fix from any instance and outlives them; null until some
     * instance gets a fix.
     */
    private static Location lastLocation;

    private LocationCallback listener;
    /**
     * Both location permissions are asked for together under request code 1003.
     */
    private String[] requiredPermissions = new String[]{
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    };

    /**
     * Kept in a field so stopLocationUpdates removes the same callback object that
     * requestLocationUpdates registered.
     */
    private com.google.android.gms.location.LocationCallback locationCallback;

    public LocationHelper(Activity activity, LocationCallback listener, boolean requestUpdates) {
        this.activity = activity;
        this.listener = listener;
        // Built before the client and the settings check because checkLocationSettings can reach
        // requestLocationUpdates, which registers this callback.
        this.locationCallback = new com.google.android.gms.location.LocationCallback() {
            @Override
            public void onLocationAvailability(LocationAvailability locationAvailability) {
                super.onLocationAvailability(locationAvailability);
                Log.e(TAG, "onLocationAvailability " + locationAvailability.isLocationAvailable());
            }

            @Override
            public void onLocationResult(LocationResult locationResult) {
                super.onLocationResult(locationResult);
                Log.e(TAG, "onLocationResult " + locationResult.getLastLocation().getLatitude() + "," + locationResult.getLastLocation().getLongitude());
                // Each batch updates the shared static fix and passes its newest location on; with
                // a null listener only the static fix changes.
                lastLocation = locationResult.getLastLocation();
                if (listener != null)
                    listener.onLocationChanged(locationResult.getLastLocation());
            }
        };
        // The client has to exist before checkLocationSettings, whose success path uses
        // fusedLocationClient.
        createLocationClient();
        checkLocationSettings(requestUpdates);
    }

    @SuppressLint("MissingPermission")
    private void requestLastLocation() {
        // Registered with the activity, so the Tasks API drops this listener when the activity
        // stops.
        fusedLocationClient.getLastLocation().addOnCompleteListener(activity, new com.google.android.gms.tasks.OnCompleteListener<Location>() {
            @Override
            public void onComplete(Task<Location> task) {
                // The task can succeed with a null result when no cached fix exists; then nothing
                // is stored, the listener is not called and only a warning is logged.
                if (task.isSuccessful() && task.getResult() != null) {
                    location = task.getResult();
                    lastLocation = location;
                    if (listener != null)
                        listener.onLocationChanged(location);
                } else {
                    Log.w(TAG, "getLastLocation:exception", task.getException());
                }
            }
        });
    }

    /**
     * Returns the newest fix seen by any instance, or null if none has arrived yet.
     */
    public static Location getLastLocation() {
        return lastLocation;
    }

    /**
     * Builds the request shared by the settings check and the updates; interval is in
     * milliseconds.
     */
    private LocationRequest createLocationRequest(int interval) {
        LocationRequest locationRequest = LocationRequest.create();
        // high accuracy priority
        locationRequest.setPriority(100);
        locationRequest.setInterval(interval);
        // Updates are delivered only after the device moves at least 100 metres, even once the
        // interval has passed.
        locationRequest.setSmallestDisplacement(100f);
        return locationRequest;
    }

    private void showPermissionDeniedDialog() {
        // Uses the listener from AppUtils.createOpenSettingsListener, shown after the location
        // permissions are denied in full or in part.
        AppUtils.showDialogWithListener(activity, activity.getString(R.string.lbl_permissions),
                activity.getString(R.string.gps_permission_required),
                AppUtils.createOpenSettingsListener(activity));
    }


    private void createLocationClient() {
        fusedLocationClient = LocationServices.getFusedLocationProviderClient(activity);
    }

    private void requestLocationUpdates(int interval) {
        // Either permission is enough to register; otherwise the permissions are requested again
        // through hasLocationPermission and nothing is registered.
        if (androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            LocationRequest locationRequest = createLocationRequest(interval);
            // Updates keep arriving until stopLocationUpdates removes this callback.
            fusedLocationClient.requestLocationUpdates(locationRequest, locationCallback, null);
        } else {
            hasLocationPermission();
        }
    }

    public void checkLocationSettings(boolean requestUpdates) {
        LocationSettingsRequest.Builder builder =
                new LocationSettingsRequest.Builder().addLocationRequest(createLocationRequest(locationInterval));
        builder.setAlwaysShow(true);
        LocationServices.getSettingsClient(activity)
                .checkLocationSettings(builder.build())
                .addOnCompleteListener(new com.google.android.gms.tasks.OnCompleteListener<LocationSettingsResponse>() {
                    @Override
                    public void onComplete(Task<LocationSettingsResponse> task) {
                        try {
                            // Passing ApiException.class makes a failed task throw that exception
                            // here, so the catch block can read its status code.
                            LocationSettingsResponse response = task.getResult(com.google.android.gms.common.api.ApiException.class);
                            // All location settings are satisfied. The client can initialize
                            // location requests here.
                            if (response != null && response.getLocationSettingsStates().isLocationUsable() && hasLocationPermission()) {
                                // true starts repeated updates at locationInterval; false asks
                                // once for the last-known fix.
                                if (requestUpdates) {
                                    requestLocationUpdates(locationInterval);
                                } else {
                                    requestLastLocation();
                                }
                            }
                        } catch (com.google.android.gms.common.api.ApiException exception) {
                            // Status codes other than the two cases below fall through, and the
                            // check ends with no dialog and no location request.
                            switch (exception.getStatusCode()) {
                                case 6:
                                    // Location settings are not satisfied. But could be fixed by showing the
                                    // user a dialog.
                                    try {
                                        // Cast to a resolvable exception.
                                        ResolvableApiException resolvable = (ResolvableApiException) exception;
                                        // Show the dialog; the result comes back in onActivityResult().
                                        resolvable.startResolutionForResult(activity, resolutionRequestCode);
                                    } catch (IntentSender.SendIntentException e) {
                                        // Ignore the error.
                                    } catch (ClassCastException e) {
                                        // Ignore the error.
                                    }
                                    break;
                                case 8502:
                                    // settings can't be changed from here, ask the user
                                    AppUtils.showOkDialog(activity, "", "Share location for incident location.");
                                    break;
                            }
                        }
                    }
                });
    }

    public boolean hasLocationPermission() {
        // Returns true when nothing had to be requested (all granted, or runtime permissions
        // unsupported); otherwise it starts the system request through the activity, since no
        // fragment is given, and returns false.
        return PermissionUtils.requestPermissions(activity, null, requiredPermissions, 1003);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        try {
            // For code 1003 the call returns early only when both permissions are missing; one
            // granted permission is enough to go on and notify the activity.
            if (requestCode == 1003 && androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && androidx.core.content.ContextCompat.checkSelfPermission(activity, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                // Permission not granted
                return;
            }
            // The activity is told only if it implements PermissionCallback; any exception is
            // printed rather than thrown.
            if (activity instanceof PermissionCallback) {
                ((PermissionCallback) activity).onPermissionGranted(requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPartialPermissionGrant(int requestCode, Object[] grantedPermissions) {
        // A partial grant of the location request shows the settings dialog, and every request
        // code is still forwarded to the activity.
        if (requestCode == 1003) {
            showPermissionDeniedDialog();
        }
        if (activity instanceof PermissionCallback) {
            ((PermissionCallback) activity).onPartialPermissionGrant(requestCode, grantedPermissions);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        // A full denial of the location request shows the same dialog before forwarding to the
        // activity.
        if (requestCode == 1003) {
            showPermissionDeniedDialog();
        }
        if (activity instanceof PermissionCallback) {
            ((PermissionCallback) activity).onPermissionDenied(requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only code 1003 is handled; PermissionUtils then calls onPermissionGranted when every
        // result is granted, onPartialPermissionGrant when some are (two asked, one denied: 2 >
        // 1), and onPermissionDenied when none are (2 asked, 2 denied).
        if (requestCode == 1003) {
            PermissionUtils.onPermissionsResult(activity, requestCode, permissions, grantResults, this);
        }
    }

    public void stopLocationUpdates() {
        // Must be called to end repeated updates; it removes the callback registered by
        // requestLocationUpdates.
        fusedLocationClient.removeLocationUpdates(locationCallback);
    }

    /**
     * Receives each fix from either the last-known lookup or the repeated updates.
     */
    public interface LocationCallback {
        void onLocationChanged(Location location);
    }
}
