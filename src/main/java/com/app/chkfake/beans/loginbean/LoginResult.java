/*
 * Carries the logged-in user's profile from the "user" object of a login reply: identity, contact
 * details, verification flags, chosen language and registration medium. Annotated fields map
 * snake_case keys onto camelCase names. Unannotated ones such as countryName, dob, gender and
 * password are matched by their own names and stay unset if Gson requires @Expose. Callers reach
 * an instance through LoginResponse.getResult.
 */
package com.app.chkfake.beans.loginbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class LoginResult {
    String countryName;
    /**
     * Kept apart from regionCountryId, which is read from "country_id" as a String. This one is an
     * int keyed by its own name.
     */
    int country_code;
    String dob;
    @Expose
    @SerializedName("email_id")
    String email;
    String gender;
    String guestUser;
    @Expose
    @SerializedName("is_email_verified")
    int isEmailVerified;
    @Expose
    @SerializedName("is_password_set")
    int isPasswordSet;
    @Expose
    @SerializedName("is_phone_verified")
    int isPhoneNumberVerified;
    /**
     * Gson writes these private language fields by reflection, so they are filled during
     * deserialization even though only getters exist for them.
     */
    @Expose
    @SerializedName("lang_code")
    private String languageCode;
    @Expose
    @SerializedName("lang_id")
    private int languageId;
    @Expose
    @SerializedName("lang_local_name")
    private String languageName;
    @Expose
    @SerializedName("lang_eng_name")
    private String languageNameInEnglish;
    @Expose
    @SerializedName("user_name")
    String nameOfUser;
    String password;
    /**
     * A Long, so it is null when absent and can hold numbers beyond int's range. For example,
     * 9876543210 exceeds Integer.MAX_VALUE of 2147483647.
     */
    Long phone_number;
    @Expose
    @SerializedName("country_id")
    String regionCountryId;
    @Expose
    @SerializedName("registration_medium")
    private String registrationMedium;
    @Expose
    @SerializedName("user_id")
    String userId;

    public String getCountryName() {
        return this.countryName;
    }

    public int getCountry_code() {
        return this.country_code;
    }

    public String getDob() {
        return this.dob;
    }

    public String getEmail() {
        return this.email;
    }

    public String getGender() {
        return this.gender;
    }

    public String getGuestUser() {
        return this.guestUser;
    }

    public int getIsEmailVerified() {
        return this.isEmailVerified;
    }

    public int getIsPasswordSet() {
        return this.isPasswordSet;
    }

    public int getIsPhoneNumberVerified() {
        return this.isPhoneNumberVerified;
    }

    public String getLanguageCode() {
        return this.languageCode;
    }

    public int getLanguageId() {
        return this.languageId;
    }

    public String getLanguageName() {
        return this.languageName;
    }

    public String getLanguageNameInEnglish() {
        return this.languageNameInEnglish;
    }

    public String getNameOfUser() {
        return this.nameOfUser;
    }

    public String getPassword() {
        return this.password;
    }

    public Long getPhone_number() {
        return this.phone_number;
    }

    public String getRegionCountryId() {
        return this.regionCountryId;
    }

    public String getRegistrationMedium() {
        return this.registrationMedium;
    }

    public String getUserId() {
        return this.userId;
    }

    public void setCountryName(String countryName) {
        this.countryName = countryName;
    }

    public void setCountry_code(int country_code) {
        this.country_code = country_code;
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

    public void setGuestUser(String guestUser) {
        this.guestUser = guestUser;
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

    public void setNameOfUser(String nameOfUser) {
        this.nameOfUser = nameOfUser;
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setPhone_number(Long phone_number) {
        this.phone_number = phone_number;
    }

    public void setRegionCountryId(String regionCountryId) {
        this.regionCountryId = regionCountryId;
    }

    public void setRegistrationMedium(String registrationMedium) {
        this.registrationMedium = registrationMedium;
    }

    public void setUserId(String userId) {
        this.userId = userId;
    }
}
