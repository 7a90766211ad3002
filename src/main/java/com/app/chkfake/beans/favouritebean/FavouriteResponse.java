/*
 * Holds the parsed body of a favourites reply, which Gson maps from JSON. The top-level object
 * gives a status code, an optional message and the "favorites" array, and each array element
 * becomes one ResultEntity describing a product. Fields that carry @SerializedName are bound to
 * the JSON key named there. The rest are bound to a key equal to their own field name, which is
 * why the nested class mixes snake_case and camelCase names. Gson fills the fields by reflection,
 * and the getters and setters only read and replace them, with no checks or conversion.
 */
package com.app.chkfake.beans.favouritebean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class FavouriteResponse {
    /**
     * No annotation, so Gson reads it from a JSON key literally named "message". It stays null
     * when the reply has no such key.
     */
    private String message;
    /**
     * Bound to the JSON array "favorites". If the key is missing or null, the list stays null
     * rather than empty, so callers iterating getResult() need to check for null first.
     */
    @Expose
    @SerializedName("favorites")
    private ArrayList<ResultEntity> result;
    /**
     * A primitive int filled from "status_code". A reply without that key leaves it at 0, which
     * cannot be told apart from an explicit 0.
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
     * One favourited product entry. Every field is optional from Gson's view: absent keys leave
     * object fields null and int fields 0.
     */
    public static class ResultEntity {

        /**
         * A boxed Long, so a missing or null "create_date" leaves it null, and unboxing it into a
         * long would then throw NullPointerException.
         */
        private Long create_date;
        private Long modified_date;
        /**
         * Plain ints read from keys of the same name. Since an absent key also yields 0, a value
         * of 0 does not prove the server sent it.
         */
        private int is_approved;
        private int is_deleted;
        /**
         * The weights arrive and stay as Strings. Nothing here parses them, so any numeric
         * handling, and its failure on non-numeric text, happens in the caller.
         */
        private String max_fake_weight;
        private String min_genuine_weight;
        private String qrcode_image_path;
        private String barcode_image_path;
        private String barcode_position_image;
        private String product_code_position_image;
        private String search_text;
        /**
         * The three message texts are read straight from keys of the same names, and no default
         * text is supplied when a key is missing.
         */
        private String verification_success_msg;
        private String verification_failure_msg;
        private String verification_indeterminate_msg;
        private String description;
        private int flow_type;
        /**
         * brand_id is an int while productId and countryId below are Strings, so comparing these
         * ids with each other or with values from elsewhere may need a conversion.
         */
        private int brand_id;

        public int getBrand_id() {
            return brand_id;
        }

        public void setBrand_id(int brand_id) {
            this.brand_id = brand_id;
        }

        @Expose
        @SerializedName("brand_name")
        private String brandName;
        @Expose
        @SerializedName("company_name")
        private String companyName;
        @Expose
        @SerializedName("country_id")
        private String countryId;
        @Expose
        @SerializedName("model_number")
        private String modelNumber;

        @Expose
        @SerializedName("product_code")
        private String productCode;
        @Expose
        @SerializedName("product_id")
        private String productId;
        /**
         * These fields are filled from two separate keys, "image_path" and "thumbnail", so either
         * one can be null while the other is set.
         */
        @Expose
        @SerializedName("image_path")
        private String productImagePath;
        @Expose
        @SerializedName("product_name")
        private String productName;
        @Expose
        @SerializedName("thumbnail")
        private String productThumbnail;

        public String getBrandName() {
            return brandName;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public String getCompanyName() {
            return companyName;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public String getCountryId() {
            return countryId;
        }

        public void setCountryId(String countryId) {
            this.countryId = countryId;
        }

        public String getModelNumber() {
            return modelNumber;
        }

        public void setModelNumber(String modelNumber) {
            this.modelNumber = modelNumber;
        }

        public String getProductCode() {
            return productCode;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public String getProductId() {
            return productId;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public String getProductImagePath() {
            return productImagePath;
        }

        public void setProductImagePath(String productImagePath) {
            this.productImagePath = productImagePath;
        }

        public String getProductName() {
            return productName;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public String getProductThumbnail() {
            return productThumbnail;
        }

        public void setProductThumbnail(String productThumbnail) {
            this.productThumbnail = productThumbnail;
        }

        /**
         * Returns the boxed value as stored, which may be null, so see the field note on unboxing.
         */
        public Long getCreate_date() {
            return create_date;
        }

        public void setCreate_date(Long create_date) {
            this.create_date = create_date;
        }

        public Long getModified_date() {
            return modified_date;
        }

        public void setModified_date(Long modified_date) {
            this.modified_date = modified_date;
        }

        public int getIs_approved() {
            return is_approved;
        }

        public void setIs_approved(int is_approved) {
            this.is_approved = is_approved;
        }

        public int getIs_deleted() {
            return is_deleted;
        }

        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }

        public String getMax_fake_weight() {
            return max_fake_weight;
        }

        public void setMax_fake_weight(String max_fake_weight) {
            this.max_fake_weight = max_fake_weight;
        }

        public String getMin_genuine_weight() {
            return min_genuine_weight;
        }

        public void setMin_genuine_weight(String min_genuine_weight) {
            this.min_genuine_weight = min_genuine_weight;
        }

        public String getQrcode_image_path() {
            return qrcode_image_path;
        }

        public void setQrcode_image_path(String qrcode_image_path) {
            this.qrcode_image_path = qrcode_image_path;
        }

        public String getBarcode_image_path() {
            return barcode_image_path;
        }

        public void setBarcode_image_path(String barcode_image_path) {
            this.barcode_image_path = barcode_image_path;
        }

        public String getBarcode_position_image() {
            return barcode_position_image;
        }

        public void setBarcode_position_image(String barcode_position_image) {
            this.barcode_position_image = barcode_position_image;
        }

        public String getProduct_code_position_image() {
            return product_code_position_image;
        }

        public void setProduct_code_position_image(String product_code_position_image) {
            this.product_code_position_image = product_code_position_image;
        }

        public String getSearch_text() {
            return search_text;
        }

        public void setSearch_text(String search_text) {
            this.search_text = search_text;
        }

        public String getVerification_success_msg() {
            return verification_success_msg;
        }

        public void setVerification_success_msg(String verification_success_msg) {
            this.verification_success_msg = verification_success_msg;
        }

        public String getVerification_failure_msg() {
            return verification_failure_msg;
        }

        public void setVerification_failure_msg(String verification_failure_msg) {
            this.verification_failure_msg = verification_failure_msg;
        }

        public String getVerification_indeterminate_msg() {
            return verification_indeterminate_msg;
        }

        public void setVerification_indeterminate_msg(String verification_indeterminate_msg) {
            this.verification_indeterminate_msg = verification_indeterminate_msg;
        }

        public String getDescription() {
            return description;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        /**
         * Returns flow_type as received, or 0 when the reply did not include it. This class
         * attaches no meaning to the number and does not restrict its range.
         */
        public int getFlow_type() {
            return flow_type;
        }

        public void setFlow_type(int flow_type) {
            this.flow_type = flow_type;
        }
    }
}
