/*
 * Wraps the reply that lists verification steps: status_code goes into success and the steps array
 * becomes StepDetailsResult objects. Product details, the verification result id and message are
 * matched by their Java field names or set by the caller.
 */
package com.app.chkfake.beans.stepdetailsbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import com.app.chkfake.beans.productdetailbean.ProductDetailResult;

import java.util.ArrayList;

public class StepDetailsResponse {

    @Expose
    @SerializedName(value = "status_code")
    private int success;

    /**
     * Starts as an empty list, so a reply with no steps key leaves getStepDetailsResult non-null.
     * An explicit JSON null or setStepDetailsResult(null) replaces it with null.
     */
    @Expose
    @SerializedName(value = "steps")
    private ArrayList<StepDetailsResult> stepDetailsResult = new ArrayList<StepDetailsResult>();

    private ProductDetailResult productDetails;
    /**
     * Read only from a key spelled verification_result_id and kept as text.
     */
    private String verification_result_id;

    private String message;

    public String getMessage() {
        return message;
    }

    public ProductDetailResult getProductDetails() {
        return productDetails;
    }

    public ArrayList<StepDetailsResult> getStepDetailsResult() {
        return stepDetailsResult;
    }

    public int getSuccess() {
        return success;
    }

    public String getVerification_result_id() {
        return verification_result_id;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public void setProductDetails(ProductDetailResult productDetails) {
        this.productDetails = productDetails;
    }

    public void setStepDetailsResult(ArrayList<StepDetailsResult> stepDetailsResult) {
        this.stepDetailsResult = stepDetailsResult;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setVerification_result_id(String verification_result_id) {
        this.verification_result_id = verification_result_id;
    }
}
