/*
 * Holds the reply to a media upload: a status code, a message, the stored file name and a base URL
 * read from the base_url key. No method here joins the file name and base URL.
 */
package com.app.chkfake.beans.uploadmediabean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class UploadMediaResponse {

    /**
     * Stays 0 when status_code is absent.
     */
    @Expose @SerializedName("status_code")
    private int success;
    private String message;
    private String filename;
    @Expose @SerializedName("base_url")
    private String baseUrl;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getFilename() {
        return filename;
    }

    public void setFilename(String filename) {
        this.filename = filename;
    }

    public String getBaseUrl() {
        return baseUrl;
    }

    public void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
