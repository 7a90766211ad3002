/*
 * Carries a terms-and-conditions reply: a status code, a version id, a message, a change flag and
 * a list of entries, each with content, a link, a creation date and its own version id. Fields
 * with Gson annotations read JSON keys that differ from their Java names.
 */
package com.app.chkfake.beans.termsconditionbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class TncResponse {

    /**
     * Reads the JSON key status_code and stays 0 if the key is missing.
     */
    @Expose @SerializedName("status_code")
    private int success;
    @Expose @SerializedName("version_id")
    private String versionId;
    private String message;
    private ArrayList<ResultEntity> result;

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

    public ArrayList<ResultEntity> getResult() {
        return result;
    }

    public void setResult(ArrayList<ResultEntity> result) {
        this.result = result;
    }

    public String getVersionId() {
        return versionId;
    }

    public void setVersionId(String versionId) {
        this.versionId = versionId;
    }

    /**
     * A boxed Boolean, so it is null when absent; unboxing it into a boolean without a check
     * throws NullPointerException.
     */
    private Boolean has_changed;

    public Boolean getHas_changed() {
        return has_changed;
    }

    public void setHas_changed(Boolean has_changed) {
        this.has_changed = has_changed;
    }

    /**
     * Static, so entries can be created without an outer TncResponse instance.
     */
    public static class ResultEntity {

        @Expose @SerializedName("create_date")
        private String createDate;
        @Expose @SerializedName("version_id")
        private String versionId;
        private String content;
        private String url;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }

        public String getUrl() {
            return url;
        }

        public void setUrl(String url) {
            this.url = url;
        }

        public String getCreateDate() {
            return createDate;
        }

        public void setCreateDate(String createDate) {
            this.createDate = createDate;
        }

        public String getVersionId() {
            return versionId;
        }

        public void setVersionId(String versionId) {
            this.versionId = versionId;
        }
    }
}
