package com.app.chkfake.product;

import android.location.Address;
import android.location.Geocoder;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * The phone's geocoder for the tests: every fix lies on Janpath, New Delhi (the stand-in's
 * default location), where a phone's geocoding service would place it.
 */
@Implements(Geocoder.class)
public class AddressAtFix {

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        Address address = new Address(Locale.ENGLISH);
        address.setAddressLine(0, "Janpath, New Delhi, Delhi 110001, India");
        address.setThoroughfare("Janpath");
        address.setLocality("New Delhi");
        address.setSubAdminArea("New Delhi");
        address.setAdminArea("Delhi");
        address.setPostalCode("110001");
        address.setCountryName("India");
        address.setCountryCode("IN");
        address.setLatitude(latitude);
        address.setLongitude(longitude);
        return Collections.singletonList(address);
    }
}
