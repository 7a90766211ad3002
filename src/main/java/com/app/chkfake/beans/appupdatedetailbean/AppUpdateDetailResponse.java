/*
 * Models the app-update check reply: a numeric status, a message, and one nested ResultEntity read
 * from the app_update object. That entity carries a country id, version, release date, message
 * text and a forced value.
 */
package com.app.chkfake.beans.appupdatedetailbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class AppUpdateDetailResponse {

    @Expose
    @SerializedName("status_code")
    private int success;
    private String message;

    @Expose
    @SerializedName("app_update")
    private AppUpdateDetailResponse.ResultEntity result;

    public String getMessage() {
        return message;
    }

    public AppUpdateDetailResponse.ResultEntity getResult() {
        return result;
    }

    public int getSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(ResultEntity result) {
        this.result = result;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public static class ResultEntity {

        @Expose
        @SerializedName("country_id")
        private int countryId;

        @Expose
        @SerializedName("app_version")
        private String appVersion;

        /**
         * Kept as the raw string from the JSON; nothing here parses it into a date.
         */
        @Expose
        @SerializedName("release_date")
        private String releaseDate;

        /**
         * Maps the message key inside app_update, which is separate from the outer message field.
         */
        @Expose
        @SerializedName("message")
        private String msgString;

        /**
         * Held as an int, not a boolean; a missing is_forced key leaves it 0.
         */
        @Expose
        @SerializedName("is_forced")
        private int isForced;


        public int getCountryId() {
            return countryId;
        }

        public int getIsForced() {
            return isForced;
        }

        public String getAppVersion() {
            return appVersion;
        }

        public String getMsgString() {
            return msgString;
        }

        public String getReleaseDate() {
            return releaseDate;
        }

        public void setCountryId(int countryId) {
            this.countryId = countryId;
        }

        public void setIsForced(int isForced) {
            this.isForced = isForced;
        }

        public void setAppVersion(String appVersion) {
            this.appVersion = appVersion;
        }

        public void setMsgString(String msgString) {
            this.msgString = msgString;
        }

        public void setReleaseDate(String releaseDate) {
            this.releaseDate = releaseDate;
        }
    }

}
