/*
 * Holds a verification reply with a success code, a message and a list of LoginResult entries,
 * behind plain getters and setters.
 */
package com.app.chkfake.beans;

import com.app.chkfake.beans.loginbean.LoginResult;

import java.util.ArrayList;

public class VerificationBean {
    /**
     * The fields are package-private, so classes in this package can read them without the
     * getters.
     */
    int success;
    String message;
    ArrayList<LoginResult> result;

    public String getMessage() {
        return message;
    }

    public ArrayList<LoginResult> getResult() {
        return result;
    }

    public int getSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(ArrayList<LoginResult> result) {
        this.result = result;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

}
