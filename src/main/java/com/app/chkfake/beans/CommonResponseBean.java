package com.app.chkfake.beans;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Gson reply of the calls that answer only with a status and a message.
 */
public class CommonResponseBean {

    @Expose
    @SerializedName("status_code")
    private int success;

    @Expose
    @SerializedName("message")
    private String message;

    public String getMessage() {
        return message;
    }

    public int getSuccess() {
        return success;
    }
}
