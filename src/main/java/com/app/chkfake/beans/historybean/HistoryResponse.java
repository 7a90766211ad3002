/*
 * Holds a history reply parsed by Gson, with the "history" array mapped to result and
 * "status_code" to success, while message is read from a key of its own name. Both the outer class
 * and ResultEntity implement Serializable, so a filled object can go through Java serialization as
 * one graph. Every entry field other than verificationId is a String, so ids and flags keep
 * whatever textual form the server sends and conversion is left to callers. The accessors do no
 * checks.
 */
package com.app.chkfake.beans.historybean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.ArrayList;

public class HistoryResponse implements Serializable{
    /**
     * No annotation, so Gson binds it to a JSON key named "message". It is null if that key is
     * absent.
     */
    private String message;
    /**
     * The "history" list, which is null rather than empty when the key is missing.
     */
    @Expose
    @SerializedName("history")
    private ArrayList<ResultEntity> result;

    /**
     * It is 0 when "status_code" is absent, since the field is a primitive.
     */
    @Expose
    @SerializedName("status_code")
    private int success;

    public String getMessage() {
        return message;
    }

    public ArrayList<ResultEntity> getResult() {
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

    /**
     * One history entry kept as Strings. Compared with ChkHistoryResponse.ResultEntity, productId,
     * brandId and isFavorite are Strings here rather than ints, so the two entry types cannot be
     * swapped without converting those fields.
     */
    public static class ResultEntity implements Serializable {

        @Expose
        @SerializedName("verification_id")
        private int verificationId;
        @Expose
        @SerializedName("product_id")
        private String productId;
        @Expose
        @SerializedName("product_name")
        private String productName;
        @Expose
        @SerializedName("model_number")
        private String modelNumber;
        @Expose
        @SerializedName("brand_id")
        private String brandId;
        @Expose
        @SerializedName("brand_name")

        private String brandName;
        @Expose
        @SerializedName("company_name")
        private String companyName;
        @Expose
        @SerializedName("country_id")
        private String countryId;
        /**
         * Unannotated, so it is read from a JSON key literally named "result" and held as a
         * String.
         */
        private String result;
        @Expose
        @SerializedName("image_path")
        private String productImagePath;
        @Expose
        @SerializedName("thumbnail")
        private String productThumbnail;
        @Expose
        @SerializedName("request_date")
        private String requestDate;
        @Expose
        @SerializedName("response_date")
        private String responseDate;
        /**
         * is_favorite is kept as a String, so any check on it has to compare text rather than
         * numbers, and a missing key gives null rather than 0.
         */
        @Expose
        @SerializedName("is_favorite")
        private String isFavorite;

        /**
         * verificationId is the only int field, so it reads 0 when its key is missing, while every
         * other getter returns null in that case.
         */
        public int getVerificationId() {
            return verificationId;
        }

        public String getProductId() {
            return productId;
        }

        public String getProductName() {
            return productName;
        }

        public String getModelNumber() {
            return modelNumber;
        }

        public String getBrandId() {
            return brandId;
        }

        public String getBrandName() {
            return brandName;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getCountryId() {
            return countryId;
        }

        public String getResult() {
            return result;
        }

        public String getProductImagePath() {
            return productImagePath;
        }

        public String getProductThumbnail() {
            return productThumbnail;
        }

        public String getRequestDate() {
            return requestDate;
        }

        public String getResponseDate() {
            return responseDate;
        }

        public String getIsFavorite() {
            return isFavorite;
        }

        /**
         * The setters replace fields directly with no validation, so they accept null or any text.
         */
        public void setVerificationId(int verificationId) {
            this.verificationId = verificationId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setModelNumber(String modelNumber) {
            this.modelNumber = modelNumber;
        }

        public void setBrandId(String brandId) {
            this.brandId = brandId;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setCountryId(String countryId) {
            this.countryId = countryId;
        }

        public void setResult(String result) {
            this.result = result;
        }

        public void setProductImagePath(String productImagePath) {
            this.productImagePath = productImagePath;
        }

        public void setProductThumbnail(String productThumbnail) {
            this.productThumbnail = productThumbnail;
        }

        public void setRequestDate(String requestDate) {
            this.requestDate = requestDate;
        }

        public void setResponseDate(String responseDate) {
            this.responseDate = responseDate;
        }

        public void setIsFavorite(String isFavorite) {
            this.isFavorite = isFavorite;
        }
    }
}
