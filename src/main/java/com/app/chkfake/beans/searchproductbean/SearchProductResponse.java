/*
 * Holds the result of a product search that Gson reads from JSON: a numeric status, a message and
 * a list of products. Each ResultEntity mixes annotated fields, filled from the keys in their
 * @SerializedName, with snake_case fields that have no annotation and whose JSON key is the field
 * name itself. Whether those unannotated fields get filled depends on how the Gson instance is
 * built. If it only accepts @Expose fields, they stay null or 0.
 */
package com.app.chkfake.beans.searchproductbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class SearchProductResponse {


    /**
     * Holds the status_code value as an int; a missing key leaves 0.
     */
    @Expose
    @SerializedName("status_code")
    private int success;

    private String message;

    /**
     * The products array maps to this ResultEntity, not to the one in SearchByScanResponse, even
     * though both read product_id, product_name and similar keys.
     */
    @Expose
    @SerializedName("products")
    private ArrayList<ResultEntity> result;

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
     * One product from a search. Unlike the scan-side ResultEntity, it keeps product_id as a
     * String and is not Parcelable.
     */
    public static class ResultEntity {

        /**
         * The boxed Long dates stay null when absent rather than 0, and are kept as raw numbers
         * with no conversion.
         */
        private Long create_date;
        private Long modified_date;
        private String description;
        /**
         * is_deleted, is_approved and flow_type are plain ints, so an absent key reads as 0 and
         * cannot be told apart from an explicit 0.
         */
        private int is_deleted;
        private int is_approved;
        private int flow_type;

        /**
         * These paths, weights and messages are kept as the strings received; min_genuine_weight
         * and max_fake_weight are not parsed into numbers anywhere in this class.
         */
        private String product_code_position_image;
        private String barcode_image_path;
        private String qrcode_image_path;
        private String barcode_position_image;
        private String min_genuine_weight;
        private String max_fake_weight;
        private String verification_failure_msg;
        private String verification_success_msg;
        private String verification_indeterminate_msg;
        private int brand_id;
        private String search_text;

        /**
         * Declared as String so Gson accepts product_id whether the JSON holds it as a number or a
         * string; a number arrives as its literal text.
         */
        @Expose
        @SerializedName("product_id")
        private String productId;

        @Expose
        @SerializedName("product_code")
        private String productCode;

        @Expose
        @SerializedName("product_name")
        private String productName;

        @Expose
        @SerializedName("brand_name")
        private String brandName;

        @Expose
        @SerializedName("image_path")
        private String productImagePath;

        @Expose
        @SerializedName("thumbnail")
        private String productThumbnail;

        @Expose
        @SerializedName("company_name")
        private String companyName;

        /**
         * country_id is also a String, so the same number-or-string rule applies.
         */
        @Expose
        @SerializedName("country_id")
        private String countryId;

        @Expose
        @SerializedName("model_number")
        private String modelNumber;

        /**
         * Getters and setters follow the field names as they stand, so the snake_case ones read
         * like getBrand_id. Under Gson's default naming policy, renaming a snake_case field
         * changes its JSON key, while renaming an annotated one does not.
         */
        public String getBarcode_image_path() {
            return barcode_image_path;
        }

        public String getBarcode_position_image() {
            return barcode_position_image;
        }

        public String getBrandName() {
            return brandName;
        }

        public int getBrand_id() {
            return brand_id;
        }

        public String getCompanyName() {
            return companyName;
        }

        public String getCountryId() {
            return countryId;
        }

        public Long getCreate_date() {
            return create_date;
        }

        public String getDescription() {
            return description;
        }

        public int getFlow_type() {
            return flow_type;
        }

        public int getIs_approved() {
            return is_approved;
        }

        public int getIs_deleted() {
            return is_deleted;
        }

        public String getMax_fake_weight() {
            return max_fake_weight;
        }

        public String getMin_genuine_weight() {
            return min_genuine_weight;
        }

        public String getModelNumber() {
            return modelNumber;
        }

        public Long getModified_date() {
            return modified_date;
        }

        public String getProductCode() {
            return productCode;
        }

        /**
         * Returns product_id as text, so callers needing a number must parse it and handle null
         * when the key was absent.
         */
        public String getProductId() {
            return productId;
        }

        public String getProductImagePath() {
            return productImagePath;
        }

        public String getProductName() {
            return productName;
        }

        public String getProductThumbnail() {
            return productThumbnail;
        }

        public String getProduct_code_position_image() {
            return product_code_position_image;
        }

        public String getQrcode_image_path() {
            return qrcode_image_path;
        }

        public String getSearch_text() {
            return search_text;
        }

        public String getVerification_failure_msg() {
            return verification_failure_msg;
        }

        public String getVerification_indeterminate_msg() {
            return verification_indeterminate_msg;
        }

        public String getVerification_success_msg() {
            return verification_success_msg;
        }

        public void setBarcode_image_path(String barcode_image_path) {
            this.barcode_image_path = barcode_image_path;
        }

        public void setBarcode_position_image(String barcode_position_image) {
            this.barcode_position_image = barcode_position_image;
        }

        public void setBrandName(String brandName) {
            this.brandName = brandName;
        }

        public void setBrand_id(int brand_id) {
            this.brand_id = brand_id;
        }

        public void setCompanyName(String companyName) {
            this.companyName = companyName;
        }

        public void setCountryId(String countryId) {
            this.countryId = countryId;
        }

        public void setCreate_date(Long create_date) {
            this.create_date = create_date;
        }

        public void setDescription(String description) {
            this.description = description;
        }

        public void setFlow_type(int flow_type) {
            this.flow_type = flow_type;
        }

        public void setIs_approved(int is_approved) {
            this.is_approved = is_approved;
        }

        public void setIs_deleted(int is_deleted) {
            this.is_deleted = is_deleted;
        }

        public void setMax_fake_weight(String max_fake_weight) {
            this.max_fake_weight = max_fake_weight;
        }

        public void setMin_genuine_weight(String min_genuine_weight) {
            this.min_genuine_weight = min_genuine_weight;
        }

        public void setModelNumber(String modelNumber) {
            this.modelNumber = modelNumber;
        }

        public void setModified_date(Long modified_date) {
            this.modified_date = modified_date;
        }

        public void setProductCode(String productCode) {
            this.productCode = productCode;
        }

        public void setProductId(String productId) {
            this.productId = productId;
        }

        public void setProductImagePath(String productImagePath) {
            this.productImagePath = productImagePath;
        }

        public void setProductName(String productName) {
            this.productName = productName;
        }

        public void setProductThumbnail(String productThumbnail) {
            this.productThumbnail = productThumbnail;
        }

        public void setProduct_code_position_image(String product_code_position_image) {
            this.product_code_position_image = product_code_position_image;
        }

        public void setQrcode_image_path(String qrcode_image_path) {
            this.qrcode_image_path = qrcode_image_path;
        }

        public void setSearch_text(String search_text) {
            this.search_text = search_text;
        }

        public void setVerification_failure_msg(String verification_failure_msg) {
            this.verification_failure_msg = verification_failure_msg;
        }

        public void setVerification_indeterminate_msg(String verification_indeterminate_msg) {
            this.verification_indeterminate_msg = verification_indeterminate_msg;
        }

        public void setVerification_success_msg(String verification_success_msg) {
            this.verification_success_msg = verification_success_msg;
        }
    }
}
