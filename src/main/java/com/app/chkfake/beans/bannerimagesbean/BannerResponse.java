/*
 * Models the banner-list reply: a numeric status, a message, and a list of ResultEntity items read
 * from the banners array. Each item gives an id, an image path, caption text and a forward link.
 */
package com.app.chkfake.beans.bannerimagesbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class BannerResponse {
    @Expose
    @SerializedName("status_code")
    private int success;
    private String message;

    @Expose
    @SerializedName("banners")
    private ArrayList<BannerResponse.ResultEntity> result;

    public String getMessage() {
        return message;
    }

    public ArrayList<BannerResponse.ResultEntity> getResult() {
        return result;
    }

    public int getSuccess() {
        return success;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setResult(ArrayList<ResultEntity> result) {
        this.result = result;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public static class ResultEntity {

        @Expose
        @SerializedName("id")
        private int bannerId;

        @Expose
        @SerializedName("banner_image_path")
        private String bannerImagePath;

        @Expose
        @SerializedName("banner_text")
        private String bannerText;

        /**
         * Kept as the raw string from the JSON; it is not validated or parsed here.
         */
        @Expose
        @SerializedName("forward_to_link")
        private String forwardLink;

        private int sequence;

        public int getBannerId() {
            return bannerId;
        }

        public int getSequence() {
            return sequence;
        }

        public String getBannerImagePath() {
            return bannerImagePath;
        }

        public String getBannerText() {
            return bannerText;
        }

        public String getForwardLink() {
            return forwardLink;
        }

        public void setBannerId(int bannerId) {
            this.bannerId = bannerId;
        }

        public void setSequence(int sequence) {
            this.sequence = sequence;
        }

        public void setBannerImagePath(String bannerImagePath) {
            this.bannerImagePath = bannerImagePath;
        }

        public void setBannerText(String bannerText) {
            this.bannerText = bannerText;
        }

        public void setForwardLink(String forwardLink) {
            this.forwardLink = forwardLink;
        }
    }
}
