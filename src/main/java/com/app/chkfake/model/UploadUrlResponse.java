/*
 * Gson model of an upload-URL reply, holding the status code, presigned upload URL, file id and
 * base URL. Each comes from the JSON key named in its SerializedName annotation.
 */
package com.app.chkfake.model;

public class UploadUrlResponse {

    /**
     * An Integer, so a missing status_code key leaves it null rather than 0.
     */
    @com.google.gson.annotations.SerializedName("status_code")
    @com.google.gson.annotations.Expose
    private Integer statusCode;
    @com.google.gson.annotations.SerializedName("presigned_upload_url")
    @com.google.gson.annotations.Expose
    private String presignedUploadUrl;
    @com.google.gson.annotations.SerializedName("file_id")
    @com.google.gson.annotations.Expose
    private String fileId;
    @com.google.gson.annotations.SerializedName("base_url")
    @com.google.gson.annotations.Expose
    private String baseUrl;
    /**
     * token and message have no SerializedName or Expose annotation and have getters only.
     */
    private String token;

    private String message;

    public String getBaseUrl() {
        return baseUrl;
    }

    public String getFileId() {
        return fileId;
    }

    public String getToken() {
        return token;
    }

    public String getMessage() {
        return message;
    }

    public String getPresignedUploadUrl() {
        return presignedUploadUrl;
    }

    public Integer getStatusCode() {
        return statusCode;
    }

}
