/*
 * Holds a country list reply that Gson parses. The top level carries a message, an integer status
 * and a list of ResultEntity entries. Each entry describes one country with string fields: id,
 * name, dates, icon path, active and deleted flags, phone code and code. Gson fills the fields
 * from the JSON keys named in the annotations, and the setters let code build or change a reply by
 * hand.
 */
package com.app.chkfake.beans.countrybean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CountryResponse {

    private String message;
    /**
     * Filled from the "countries" array. When that key is missing or null the field stays null, so
     * callers must check it before iterating.
     */
    @SerializedName("countries")
    @Expose
    private ArrayList<ResultEntity> result;
    /**
     * Holds the reply's "status_code" value. If the key is absent the int stays 0, which cannot be
     * told apart from a real code of 0.
     */
    @SerializedName("status_code")
    @Expose
    private int success;

    public String getMessage() {
        return message;
    }

    public ArrayList<ResultEntity> getResult() {
        return result;
    }

    public int getSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(ArrayList<ResultEntity> result) {
        this.result = result;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    /**
     * Static nested, so Gson can create it without an outer instance. Every field, including ids
     * and flags, is a String, so any numeric or yes/no check must parse the text first.
     */
    public static class ResultEntity {

        @SerializedName("country_id")
        @Expose
        private String countryId;
        @SerializedName("country_name")
        @Expose
        private String countryName;
        @SerializedName("create_date")
        @Expose
        private String createDate;
        @SerializedName("icon_path")
        @Expose
        private String iconPath;
        @SerializedName("is_active")
        @Expose
        private String isActive;
        @SerializedName("is_deleted")
        @Expose
        private String isDeleted;
        @SerializedName("modified_date")
        @Expose
        private String modifiedDate;
        @SerializedName("phone_code")
        @Expose
        private String phonecode;

        /**
         * Returns the value read from "country_code". The backing field is declared below these
         * accessors, which Java allows, and field order does not affect binding.
         */
        public String getShort_form() {
            return short_form;
        }

        public void setShort_form(String short_form) {
            this.short_form = short_form;
        }

        /**
         * Maps the "country_code" key, so a country's code is reached through getShort_form and
         * setShort_form rather than through a getter named after the key.
         */
        @SerializedName("country_code")
        @Expose
        private String short_form;

        public String getCountryId() {
            return countryId;
        }

        public String getCountryName() {
            return countryName;
        }

        public String getCreateDate() {
            return createDate;
        }

        public String getIconPath() {
            return iconPath;
        }

        public String getIsActive() {
            return isActive;
        }

        public String getIsDeleted() {
            return isDeleted;
        }

        public String getModifiedDate() {
            return modifiedDate;
        }

        public String getPhonecode() {
            return phonecode;
        }

        public void setCountryId(String countryId) {
            this.countryId = countryId;
        }

        public void setCountryName(String countryName) {
            this.countryName = countryName;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public void setIconPath(String iconPath) {
            this.iconPath = iconPath;
        }

        public void setIsActive(String isActive) {
            this.isActive = isActive;
        }

        public void setIsDeleted(String isDeleted) {
            this.isDeleted = isDeleted;
        }

        public void setModifiedDate(String modifiedDate) {
            this.modifiedDate = modifiedDate;
        }

        public void setPhonecode(String phonecode) {
            this.phonecode = phonecode;
        }
    }
}
