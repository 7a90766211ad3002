package com.app.chkfake.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.IntentSender;
import android.content.pm.PackageManager;
import android.location.Location;
import android.util.Log;

import c.e.a.b.k.i_2;

import com.app.chkfake.permission.PermissionCallback;
import com.app.chkfake.permission.PermissionUtils;
import com.app.chkfake.utils.AppUtils;
import com.google.android.gms.common.api.j_2;
import com.google.android.gms.location.LocationAvailability;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationResult;
import com.google.android.gms.location.f_2;
import com.google.android.gms.location.g_2;
import com.google.android.gms.location.h_2;
import com.traceology.delarue.R;

public class LocationHelper implements PermissionCallback {
    private static final String TAG = "a";

    private final int locationInterval = 60000;
    private final int resolutionRequestCode = 1001;
    private Activity activity;
    private com.google.android.gms.location.b_2 fusedLocationClient;
    protected Location location;
    private static Location lastLocation;

    private LocationCallback listener;
    private String[] requiredPermissions = new String[]{
            "android.permission.ACCESS_COARSE_LOCATION",
            "android.permission.ACCESS_FINE_LOCATION"
    };

    private com.google.android.gms.location.d_2 locationCallback;

    public LocationHelper(Activity activity, LocationCallback listener, boolean requestUpdates) {
        this.activity = activity;
        this.listener = listener;
        this.locationCallback = new com.google.android.gms.location.d_2() {
            @Override
            public void a(LocationAvailability locationAvailability) {
                super.a(locationAvailability);
                Log.e(TAG, "onLocationAvailability " + locationAvailability.r());
            }

            @Override
            public void b(LocationResult locationResult) {
                super.b(locationResult);
                Log.e(TAG, "onLocationResult " + locationResult.r().getLatitude() + "," + locationResult.r().getLongitude());
                lastLocation = locationResult.r();
                if (listener != null)
                    listener.onLocationChanged(locationResult.r());
            }
        };
        createLocationClient();
        checkLocationSettings(requestUpdates);
    }

    @SuppressLint("MissingPermission")
    private void requestLastLocation() {
        fusedLocationClient.t().b(activity, new c.e.a.b.k.d_2<Location>() {
            @Override
            public void a(i_2<Location> task) {
                if (task.t() && task.p() != null) {
                    location = task.p();
                    lastLocation = location;
                    if (listener != null)
                        listener.onLocationChanged(location);
                } else {
                    Log.w(TAG, "getLastLocation:exception", task.o());
                }
            }
        });
    }

    public static Location getLastLocation() {
        return lastLocation;
    }

    private LocationRequest createLocationRequest(int interval) {
        LocationRequest locationRequest = LocationRequest.r();
        // high accuracy priority
        locationRequest.N(100);
        locationRequest.G(interval);
        locationRequest.O(100f);
        return locationRequest;
    }

    private void showPermissionDeniedDialog() {
        AppUtils.showDialogWithListener(activity, activity.getString(R.string.lbl_permissions),
                activity.getString(R.string.gps_permission_required),
                AppUtils.createOpenSettingsListener(activity));
    }


    private void createLocationClient() {
        fusedLocationClient = f_2.a(activity);
    }

    private void requestLocationUpdates(int interval) {
        if (b.h.e.a_2.a(activity, "android.permission.ACCESS_FINE_LOCATION") == PackageManager.PERMISSION_GRANTED
                || b.h.e.a_2.a(activity, "android.permission.ACCESS_COARSE_LOCATION") == PackageManager.PERMISSION_GRANTED) {
            LocationRequest locationRequest = createLocationRequest(interval);
            fusedLocationClient.v(locationRequest, locationCallback, null);
        } else {
            hasLocationPermission();
        }
    }

    public void checkLocationSettings(boolean requestUpdates) {
        g_2.a_2 builder =
                new g_2.a_2().a(createLocationRequest(locationInterval));
        builder.c(true);
        f_2.b(activity)
                .t(builder.b())
                .c(new c.e.a.b.k.d_2<h_2>() {
                    @Override
                    public void a(i_2<h_2> task) {
                        try {
                            h_2 response = task.q(com.google.android.gms.common.api.b_2.class);
                            // All location settings are satisfied. The client can initialize
                            // location requests here.
                            if (response != null && response.b().O() && hasLocationPermission()) {
                                if (requestUpdates) {
                                    requestLocationUpdates(locationInterval);
                                } else {
                                    requestLastLocation();
                                }
                            }
                        } catch (com.google.android.gms.common.api.b_2 exception) {
                            switch (exception.b()) {
                                case 6:
                                    // Location settings are not satisfied. But could be fixed by showing the
                                    // user a dialog.
                                    try {
                                        // Cast to a resolvable exception.
                                        j_2 resolvable = (j_2) exception;
                                        // Show the dialog; the result comes back in onActivityResult().
                                        resolvable.c(activity, resolutionRequestCode);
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
        return PermissionUtils.requestPermissions(activity, null, requiredPermissions, 1003);
    }

    @Override
    public void onPermissionGranted(int requestCode) {
        try {
            if (requestCode == 1003 && b.h.e.a_2.a(activity, "android.permission.ACCESS_FINE_LOCATION") != PackageManager.PERMISSION_GRANTED && b.h.e.a_2.a(activity, "android.permission.ACCESS_COARSE_LOCATION") != PackageManager.PERMISSION_GRANTED) {
                // Permission not granted
                return;
            }
            if (activity instanceof PermissionCallback) {
                ((PermissionCallback) activity).onPermissionGranted(requestCode);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onPartialPermissionGrant(int requestCode, Object[] grantedPermissions) {
        if (requestCode == 1003) {
            showPermissionDeniedDialog();
        }
        if (activity instanceof PermissionCallback) {
            ((PermissionCallback) activity).onPartialPermissionGrant(requestCode, grantedPermissions);
        }
    }

    @Override
    public void onPermissionDenied(int requestCode) {
        if (requestCode == 1003) {
            showPermissionDeniedDialog();
        }
        if (activity instanceof PermissionCallback) {
            ((PermissionCallback) activity).onPermissionDenied(requestCode);
        }
    }

    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == 1003) {
            PermissionUtils.onPermissionsResult(activity, requestCode, permissions, grantResults, this);
        }
    }

    public void stopLocationUpdates() {
        fusedLocationClient.u(locationCallback);
    }

    public interface LocationCallback {
        void onLocationChanged(Location location);
    }
}
