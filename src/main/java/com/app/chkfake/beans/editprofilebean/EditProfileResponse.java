/*
 * Models a profile update reply parsed by Gson: a message, an integer "status_code" and a "user"
 * object holding profile data. The nested ResultEntity mixes int flags for email, phone and
 * password state with language details and identity fields. Setters on both levels let code build
 * or change the object by hand. Annotated keys differ from the field names, for example
 * "user_name" fills nameOfUser and "phone_number" fills mobileNo.
 */
package com.app.chkfake.beans.editprofilebean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class EditProfileResponse {

    private String message;
    /**
     * Null when the reply has no "user" object, so the value from getResult must be checked before
     * reading profile fields.
     */
    @SerializedName("user")
    @Expose
    private ResultEntity result;
    /**
     * Holds "status_code" despite its name, and stays 0 when the key is absent.
     */
    @SerializedName("status_code")
    @Expose
    private int success;

    public String getMessage() {
        return message;
    }

    public ResultEntity getResult() {
        return result;
    }

    public int getSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    /**
     * Static nested, so Gson can create it directly. For any missing key, int fields stay 0 and
     * String fields stay null.
     */
    public static class ResultEntity {

        /**
         * Read as an int here, while CountryResponse reads the same "country_code" key into a
         * String. A non-numeric value under this key makes Gson throw a JsonSyntaxException.
         */
        @SerializedName("country_code")
        @Expose
        private int countryCode;
        /**
         * dob and gender have no annotations, so they bind to keys with the same names. Their
         * format is not checked.
         */
        private String dob;
        @SerializedName("email_id")
        @Expose
        private String email;
        private String gender;
        /**
         * The three state flags are ints, so an absent key reads as 0, the same as an explicit 0.
         */
        @SerializedName("is_email_verified")
        @Expose
        private int isEmailVerified;
        @SerializedName("is_password_set")
        @Expose
        private int isPasswordSet;
        @SerializedName("is_phone_verified")
        @Expose
        private int isPhoneNumberVerified;
        /**
         * The three lang_ fields bind to keys spelled exactly like them, while the numeric id
         * comes from "lang_id".
         */
        private String lang_code;
        private String lang_eng_name;
        private String lang_local_name;
        @SerializedName("lang_id")
        @Expose
        private int languageId;
        @SerializedName("phone_number")
        @Expose
        private String mobileNo;
        @SerializedName("user_name")
        @Expose
        private String nameOfUser;
        /**
         * Filled from the "password" key as sent, and setPassword can replace it.
         */
        @SerializedName("password")
        @Expose
        private String password;
        /**
         * Kept as a String, like countryId in CountryResponse.ResultEntity, which also maps
         * "country_id", so the two can be matched with equals.
         */
        @SerializedName("country_id")
        @Expose
        private String regionCountryId;
        /**
         * Kept as a String, so the id keeps the exact text the reply sent.
         */
        @SerializedName("user_id")
        @Expose
        private String userId;

        public int getCountryCode() {
            return countryCode;
        }

        public String getDob() {
            return dob;
        }

        public String getEmail() {
            return email;
        }

        public String getGender() {
            return gender;
        }

        public int getIsEmailVerified() {
            return isEmailVerified;
        }

        public int getIsPasswordSet() {
            return isPasswordSet;
        }

        public int getIsPhoneNumberVerified() {
            return isPhoneNumberVerified;
        }

        public String getLang_code() {
            return lang_code;
        }

        public String getLang_eng_name() {
            return lang_eng_name;
        }

        public String getLang_local_name() {
            return lang_local_name;
        }

        public int getLanguageId() {
            return languageId;
        }

        public String getMobileNo() {
            return mobileNo;
        }

        public String getNameOfUser() {
            return nameOfUser;
        }

        public String getPassword() {
            return password;
        }

        public String getRegionCountryId() {
            return regionCountryId;
        }

        public String getUserId() {
            return userId;
        }

        public void setCountryCode(int countryCode) {
            this.countryCode = countryCode;
        }

        public void setDob(String dob) {
            this.dob = dob;
        }

        public void setEmail(String email) {
            this.email = email;
        }

        public void setGender(String gender) {
            this.gender = gender;
        }

        public void setIsEmailVerified(int isEmailVerified) {
            this.isEmailVerified = isEmailVerified;
        }

        public void setIsPasswordSet(int isPasswordSet) {
            this.isPasswordSet = isPasswordSet;
        }

        public void setIsPhoneNumberVerified(int isPhoneNumberVerified) {
            this.isPhoneNumberVerified = isPhoneNumberVerified;
        }

        public void setLang_code(String lang_code) {
            this.lang_code = lang_code;
        }

        public void setLang_eng_name(String lang_eng_name) {
            this.lang_eng_name = lang_eng_name;
        }

        public void setLang_local_name(String lang_local_name) {
            this.lang_local_name = lang_local_name;
        }

        public void setLanguageId(int languageId) {
            this.languageId = languageId;
        }

        public void setMobileNo(String mobileNo) {
            this.mobileNo = mobileNo;
        }

        public void setNameOfUser(String nameOfUser) {
            this.nameOfUser = nameOfUser;
        }

        public void setPassword(String password) {
            this.password = password;
        }

        public void setRegionCountryId(String regionCountryId) {
            this.regionCountryId = regionCountryId;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
    }
}
