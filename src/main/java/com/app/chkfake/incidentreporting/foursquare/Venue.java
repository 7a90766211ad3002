/*
 * Holds one venue row built from a venue API reply or from a geocoded address. It keeps its
 * address parts, coordinates and a derived icon URL. It is Serializable and stores the category
 * list only as that derived URL string.
 */
package com.app.chkfake.incidentreporting.foursquare;

import java.io.Serializable;

import org.json.JSONArray;
import org.json.JSONException;

public class Venue implements Serializable {
    private String name;
    private String address;
    private String crossStreet;
    private String city;
    private String state;
    private String iconUrl;
    private String fullAddress;
    private String district;
    private String postalCode;
    private String countryName;
    private String countryCode;
    private String locality;
    private double longitude;
    private double latitude;
    private int sortOrder;

    /**
     * Joins the first category's icon prefix, the size "64" and the suffix. For example, prefix
     * "p/" and suffix ".png" give "p/64.png".
     */
    private String buildIconUrl(JSONArray category) {
        String mUrl = null;
        // venues without categories have no icon
        if (category == null)
            return null;
        try {
            mUrl = category.getJSONObject(0).getJSONObject("icon").getString("prefix")
                    + "64"
                    + category.getJSONObject(0).getJSONObject("icon").getString("suffix");

        } catch (JSONException e) {
            // An empty array or a missing icon key is logged here and leaves the result null.
            e.printStackTrace();
        }
        return mUrl;
    }


    public void setAddress(String address) {
        this.address = address;
    }

    public void setFullAddress(String fullAddress) {
        this.fullAddress = fullAddress;
    }

    public void setName(String name) {
        this.name = name;
    }

    /**
     * Only the derived URL is kept, not the array itself. A null array gives a null iconUrl.
     */
    public void setCategories(JSONArray category) {
        this.iconUrl = buildIconUrl(category);

    }

    /**
     * Joins the lines with ", ", so ["12 Main St", "Springfield, IL"] becomes "12 Main St,
     * Springfield, IL". A null or empty array leaves the current fullAddress unchanged, and a
     * non-empty array overwrites it.
     */
    public void setFormattedAddress(JSONArray address){
        if(address != null) {
            for (int i = 0; i < address.length(); i++) {
                if (i == 0)
                    fullAddress = address.optString(i);
                else
                    fullAddress = fullAddress + ", " + address.optString(i);
            }
        }
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getLocality() {
        return locality;
    }

    public void setLocality(String locality) {
        this.locality = locality;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getCountryName() {
        return countryName;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public String getDistrict() {
        return district;
    }

    public void setDistrict(String district) {
        this.district = district;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public String getCrossStreet() {
        return crossStreet;
    }

    public void setCrossStreet(String crossStreet) {
        this.crossStreet = crossStreet;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public int getSortOrder() {
        return sortOrder;
    }

    public void setSortOrder(int sortOrder) {
        this.sortOrder = sortOrder;
    }

    public String getState() {
        return state;
    }

    public void setState(String state) {
        this.state = state;
    }

    public String getAddress() {
        return address;
    }

    public String getFullAddress() {
        return fullAddress;
    }

    public String getName() {
        return name;
    }
}
