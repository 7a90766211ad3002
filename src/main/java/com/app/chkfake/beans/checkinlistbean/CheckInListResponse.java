/*
 * Models the check-in list reply: a numeric status and a list of check-in entries read from the
 * check-ins array. Each entry holds a store name, street address and user id, plus a broken-down
 * location with coordinates, address parts and a creation time. Unlike the sibling responses, this
 * class has no message field.
 */
package com.app.chkfake.beans.checkinlistbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CheckInListResponse {
    @Expose
    @SerializedName("status_code")
    private int success;

    @Expose
    @SerializedName("check-ins")
    private  ArrayList<ResultEntity> arrayList;
    public  ArrayList<ResultEntity> getResult() {
        return arrayList;
    }

    public int getSuccess() {
        return success;
    }

    public void setResult( ArrayList<ResultEntity> resultEntities) {
        this.arrayList = resultEntities;
    }

    public void setSuccess(int success) {
        this.success = success;
    }



    public static class ResultEntity {

        @Expose
        @SerializedName("id")
        private int checkInId;

        @Expose
        @SerializedName("street_address")
        private String streetAddress;

        /**
         * userId and checkInId are ints, so a missing user_id or id key reads as 0.
         */
        @Expose
        @SerializedName("user_id")
        private int userId;

        @Expose
        @SerializedName("store_name")
        private String storeName;

        private String locality;
        private String address_by;
        private String country_code;
        /**
         * Primitive doubles default to 0.0 when the key is absent, so a missing coordinate reads
         * the same as a real 0.0.
         */
        private double longitude;
        private double latitude;
        private String state;
        private String country;
        /**
         * Kept as the raw string from the JSON; nothing here parses it into a time.
         */
        private String create_time;
        private String full_address;
        /**
         * city_state_pin and full_address are stored as received, next to the separate city, state
         * and pin fields; nothing here keeps them consistent with one another.
         */
        private String city_state_pin;
        private String city;
        private String district;
        private String pin;

        public int getCheckInId() {
            return checkInId;
        }

        public int getUserId() {
            return userId;
        }

        public String getLocality() {
            return locality;
        }

        public String getAddressBy() {
            return address_by;
        }

        public String getCountryCode() {
            return country_code;
        }

        public double getLongitude() {
            return longitude;
        }

        public double getLatitude() {
            return latitude;
        }

        public String getState() {
            return state;
        }

        public String getCountry() {
            return country;
        }

        public String getCreate_time() {
            return create_time;
        }

        public String getFullAddress() {
            return full_address;
        }

        public String getCityStatePin() {
            return city_state_pin;
        }

        public String getCity() {
            return city;
        }

        public String getDistrict() {
            return district;
        }

        public String getPin() {
            return pin;
        }

        public String getStoreName() {
            return storeName;
        }

        public String getStreetAddress() {
            return streetAddress;
        }

        public void setAddressBy(String address_by) {
            this.address_by = address_by;
        }

        public void setCheckInId(int checkInId) {
            this.checkInId = checkInId;
        }

        public void setCity(String city) {
            this.city = city;
        }

        public void setCityStatePin(String city_state_pin) {
            this.city_state_pin = city_state_pin;
        }

        public void setCountry(String country) {
            this.country = country;
        }

        public void setCountryCode(String country_code) {
            this.country_code = country_code;
        }

        public void setCreate_time(String create_time) {
            this.create_time = create_time;
        }

        public void setDistrict(String district) {
            this.district = district;
        }

        public void setFullAddress(String full_address) {
            this.full_address = full_address;
        }

        public void setLatitude(double latitude) {
            this.latitude = latitude;
        }

        public void setLocality(String locality) {
            this.locality = locality;
        }

        public void setLongitude(double longitude) {
            this.longitude = longitude;
        }

        public void setPin(String pin) {
            this.pin = pin;
        }

        public void setState(String state) {
            this.state = state;
        }

        public void setStoreName(String storeName) {
            this.storeName = storeName;
        }

        public void setStreetAddress(String streetAddress) {
            this.streetAddress = streetAddress;
        }

        public void setUserId(int userId) {
            this.userId = userId;
        }


    }

}
