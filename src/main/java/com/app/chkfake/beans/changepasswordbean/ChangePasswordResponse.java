/*
 * Carries the reply to a change-password request: a numeric status read from status_code, a
 * message and a list of strings.
 */
package com.app.chkfake.beans.changepasswordbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChangePasswordResponse {

    @Expose
    @SerializedName("status_code")
    private int success;
    private String message;
    private ArrayList<String> result;

    public String getMessage() {
        return message;
    }

    public ArrayList<String> getResult() {
        return result;
    }

    public int getSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(ArrayList<String> result) {
        this.result = result;
    }

    public void setSuccess(int success) {
        this.success = success;
    }
}
