/*
 * Binds the product-detail reply through Gson: a status code from status_code, a retry count from
 * dlr_validate_retry_count, and nested ProductDetailResult and SupportDetails objects from
 * product_details and support_details. Both nested types are Parcelable, while this wrapper is
 * not, so callers pass the nested parts on rather than the whole response.
 */
package com.app.chkfake.beans.productdetailbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.LinkedHashMap;

/**
 * class representing the json response with a product's details.
 */
public class ProductDetailResponse {

    @SerializedName("status_code")
    @Expose
    private int success;

    @SerializedName("dlr_validate_retry_count")
    @Expose
    private int dlrValidateRetryCount;

    @SerializedName("product_details")
    @Expose
    private ProductDetailResult productDetailResult;

    @SerializedName("support_details")
    @Expose
    private SupportDetails supportDetails;
    private String message;

    /**
     * Also bound by its field name. As a LinkedHashMap it keeps the keys in the order Gson reads
     * them from the JSON object, so callers iterating it see the attributes in reply order.
     */
    private LinkedHashMap<String,String> attributes;

    public LinkedHashMap<String, String> getAttributes() {
        return attributes;
    }

    public int getDlrValidateRetryCount() {
        return dlrValidateRetryCount;
    }

    public String getMessage() {
        return message;
    }

    public ProductDetailResult getProductDetailResult() {
        return productDetailResult;
    }

    public int getSuccess() {
        return success;
    }

    public SupportDetails getSupportDetails() {
        return supportDetails;
    }

    public void setAttributes(LinkedHashMap<String, String> attributes) {
        this.attributes = attributes;
    }

    public void setDlrValidateRetryCount(int dlrValidateRetryCount) {
        this.dlrValidateRetryCount = dlrValidateRetryCount;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProductDetailResult(ProductDetailResult productDetailResult) {
        this.productDetailResult = productDetailResult;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setSupportDetails(SupportDetails supportDetails) {
        this.supportDetails = supportDetails;
    }
}
