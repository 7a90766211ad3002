/*
 * Holds a reply carrying a video link: a status code read from status_code, the link read from
 * video_url, and a message. It only stores and returns these values.
 */
package com.app.chkfake.beans.videourlbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class VideoUrlResponse {

    /**
     * Stays 0 when the key is absent.
     */
    @Expose @SerializedName("status_code")
    private int success;
    @Expose @SerializedName("video_url")
    private String videoUrl;
    private String message;

    public int getSuccess() {
        return success;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public String getVideoUrl() {
        return videoUrl;
    }

    public void setVideoUrl(String videoUrl) {
        this.videoUrl = videoUrl;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }
}
