/**
 * Stand-in for play-services-location's LocationCallback (Google Play services are not available
 * here): told of position updates and of changes in their availability.
 */
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }

    public void onLocationAvailability(LocationAvailability locationAvailability) {
    }
}
