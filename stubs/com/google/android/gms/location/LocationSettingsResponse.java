/**
 * Stand-in for play-services-location's LocationSettingsResponse (Google Play services are not
 * available here): the answer to a settings check.
 */
package com.google.android.gms.location;

public final class LocationSettingsResponse {

    private final LocationSettingsStates states;

    LocationSettingsResponse(LocationSettingsStates states) {
        this.states = states;
    }

    public LocationSettingsStates getLocationSettingsStates() {
        return states;
    }
}
