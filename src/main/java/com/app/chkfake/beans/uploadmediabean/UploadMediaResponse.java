package com.app.chkfake.beans.uploadmediabean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

/**
 * Upload reply: status_code is read into success and base_url into baseUrl, while message and
 * filename are read by their own names.
 */
public class UploadMediaResponse {

    @Expose @SerializedName("status_code")
    private int success;
    private String message;
    private String filename;
    @Expose @SerializedName("base_url")
    private String baseUrl;

    private int getSuccess() {
        return success;
    }

    private void setSuccess(int success) {
        this.success = success;
    }

    private String getMessage() {
        return message;
    }

    private void setMessage(String message) {
        this.message = message;
    }

    private String getFilename() {
        return filename;
    }

    private void setFilename(String filename) {
        this.filename = filename;
    }

    private String getBaseUrl() {
        return baseUrl;
    }

    private void setBaseUrl(String baseUrl) {
        this.baseUrl = baseUrl;
    }
}
