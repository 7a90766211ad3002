/*
 * Carries a feedback reply parsed by Gson: "status_code" goes into success, while message and
 * result are bound to JSON keys of their own names.
 */
package com.app.chkfake.beans.feedbackbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FeedbackResponse {
    @Expose
    @SerializedName("status_code")
    private int success;
    private String message;
    /**
     * A list of plain strings that stays null, not empty, when the reply has no "result" key.
     */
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
