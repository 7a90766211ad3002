/*
 * Holds a search-suggestion reply read by Gson: the status_code number goes into success and the
 * suggestions array into result. Gson fills message only from a JSON key spelled exactly message,
 * or the setter sets it.
 */
package com.app.chkfake.beans.searchsuggestionbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchSuggestionResponse {

    @Expose
    @SerializedName(value = "status_code")
    private int success;

    @Expose
    @SerializedName(value = "suggestions")
    private ArrayList<String> result;

    private String message;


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
