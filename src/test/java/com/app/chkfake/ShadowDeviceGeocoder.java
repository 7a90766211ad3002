package com.app.chkfake;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for the device's geocoder (no geocoding backend here) for the product and check tests:
 * every position is a street in central New Delhi, the device's default place.
 */
@Implements(Geocoder.class)
public class ShadowDeviceGeocoder {

    @Implementation
    protected static boolean isPresent() {
        return true;
    }

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.ENGLISH);
        address.setThoroughfare("Janpath");
        address.setSubLocality("Connaught Place");
        address.setLocality("New Delhi");
        address.setSubAdminArea("New Delhi");
        address.setAdminArea("Delhi");
        address.setPostalCode("110001");
        address.setCountryName("India");
        address.setCountryCode("IN");
        address.setAddressLine(0, "Janpath, Connaught Place, New Delhi 110001");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }
}
