/**
 * Stand-in for play-services-location's FusedLocationProviderClient (Google Play services and a
 * positioning device are not available here). The device's position is, in this order: the last
 * one given to setMockLocation; the system property "chkfake.location" as "latitude,longitude";
 * 28.6139,77.2090. It is handed on as the device would: the last location through a task, and
 * updates to each registered callback on its looper, first when it registers and then whenever
 * setMockLocation moves the position by at least the request's smallest displacement.
 */
package com.google.android.gms.location;

import android.location.Location;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

import com.google.android.gms.tasks.Task;
import com.google.android.gms.tasks.Tasks;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class FusedLocationProviderClient {

    public static final String LOCATION_PROPERTY = "chkfake.location";
    public static final String DEFAULT_LOCATION = "28.6139,77.2090";

    private static final float ACCURACY_METERS = 10f;

    private static final List<Registration> registrations = new ArrayList<>();
    private static Location mockLocation;

    FusedLocationProviderClient() {
    }

    public Task<Location> getLastLocation() {
        return Tasks.forResult(currentLocation());
    }

    /**
     * A null looper means the calling thread's looper, or the main looper on a thread without one.
     */
    public Task<Void> requestLocationUpdates(LocationRequest request, LocationCallback callback, Looper looper) {
        if (looper == null) {
            looper = Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper();
        }
        Registration registration = new Registration(request, callback, new Handler(looper));
        synchronized (registrations) {
            removeRegistration(callback);
            registrations.add(registration);
        }
        registration.deliverAvailability();
        registration.deliver(currentLocation());
        return Tasks.forResult(null);
    }

    public Task<Void> removeLocationUpdates(LocationCallback callback) {
        synchronized (registrations) {
            removeRegistration(callback);
        }
        return Tasks.forResult(null);
    }

    /**
     * Moves the device to the given position, as a mock location provider does, and updates the
     * registered callbacks. Null goes back to the system property or the default.
     */
    public Task<Void> setMockLocation(Location location) {
        List<Registration> current;
        synchronized (registrations) {
            mockLocation = location == null ? null : new Location(location);
            current = new ArrayList<>(registrations);
        }
        Location now = currentLocation();
        for (Registration registration : current) {
            registration.deliver(now);
        }
        return Tasks.forResult(null);
    }

    /**
     * The device's position now, as a new fused location.
     */
    static Location currentLocation() {
        Location location;
        synchronized (registrations) {
            location = mockLocation == null ? null : new Location(mockLocation);
        }
        if (location == null) {
            String[] parts = System.getProperty(LOCATION_PROPERTY, DEFAULT_LOCATION).split(",");
            location = new Location("fused");
            location.setLatitude(Double.parseDouble(parts[0].trim()));
            location.setLongitude(Double.parseDouble(parts[1].trim()));
            location.setAccuracy(ACCURACY_METERS);
        }
        location.setProvider("fused");
        location.setTime(System.currentTimeMillis());
        location.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
        return location;
    }

    private static void removeRegistration(LocationCallback callback) {
        for (int i = registrations.size() - 1; i >= 0; i--) {
            if (registrations.get(i).callback == callback) {
                registrations.remove(i);
            }
        }
    }

    /**
     * One callback waiting for updates.
     */
    private static final class Registration {

        final LocationRequest request;
        final LocationCallback callback;
        final Handler handler;
        Location lastDelivered;

        Registration(LocationRequest request, LocationCallback callback, Handler handler) {
            this.request = request;
            this.callback = callback;
            this.handler = handler;
        }

        void deliverAvailability() {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isRegistered()) {
                        callback.onLocationAvailability(new LocationAvailability(true));
                    }
                }
            });
        }

        void deliver(final Location location) {
            if (lastDelivered != null && lastDelivered.distanceTo(location) < request.getSmallestDisplacement()) {
                return;
            }
            lastDelivered = location;
            handler.post(new Runnable() {
                @Override
                public void run() {
                    if (isRegistered()) {
                        callback.onLocationResult(LocationResult.create(Collections.singletonList(location)));
                    }
                }
            });
        }

        private boolean isRegistered() {
            synchronized (registrations) {
                return registrations.contains(this);
            }
        }
    }
}
