/*
 * Carries a Gson-parsed profile check reply: three registration and verification flags, a message
 * and a status code.
 */
package com.app.chkfake.beans.editprofilebean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class CheckProfileResponse {

    /**
     * These flags are boxed Integers, unlike the int statusCode, so a missing key leaves null
     * rather than 0 and a caller can tell absent from an explicit 0. Unboxing a null flag, for
     * example in a comparison with 1, throws NullPointerException.
     */
    @SerializedName("is_already_registered")
    @Expose
    private Integer isAlreadyRegistered;
    @SerializedName("is_email_verified")
    @Expose
    private Integer isEmailVerified;
    @SerializedName("is_phone_verified")
    @Expose
    private Integer isPhoneVerified;
    /**
     * Has no annotation, so it binds to "message" by field name.
     */
    private String message;
    @SerializedName("status_code")
    @Expose
    private int statusCode;

    public Integer getIsAlreadyRegistered() {
        return isAlreadyRegistered;
    }

    public Integer getIsEmailVerified() {
        return isEmailVerified;
    }

    public Integer getIsPhoneVerified() {
        return isPhoneVerified;
    }

    public String getMessage() {
        return message;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public void setIsAlreadyRegistered(Integer isAlreadyRegistered) {
        this.isAlreadyRegistered = isAlreadyRegistered;
    }

    public void setIsEmailVerified(Integer isEmailVerified) {
        this.isEmailVerified = isEmailVerified;
    }

    public void setIsPhoneVerified(Integer isPhoneVerified) {
        this.isPhoneVerified = isPhoneVerified;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setStatusCode(int statusCode) {
        this.statusCode = statusCode;
    }

}
