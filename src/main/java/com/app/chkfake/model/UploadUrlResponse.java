package com.app.chkfake.model;

/**
 * Reply to an upload-URL request. token and message carry no key annotation, unlike the four
 * fields above them.
 */
public class UploadUrlResponse {

    @c.e.c.y.c_2("status_code")
    @c.e.c.y.a_2
    private Integer statusCode;
    @c.e.c.y.c_2("presigned_upload_url")
    @c.e.c.y.a_2
    private String presignedUploadUrl;
    @c.e.c.y.c_2("file_id")
    @c.e.c.y.a_2
    private String fileId;
    @c.e.c.y.c_2("base_url")
    @c.e.c.y.a_2
    private String baseUrl;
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
