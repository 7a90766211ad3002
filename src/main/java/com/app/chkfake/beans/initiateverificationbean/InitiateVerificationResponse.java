/*
 * Holds the reply to a verification request as Gson maps it from JSON. The status code, reference
 * message, result value and result id each come from the snake_case key named in @SerializedName.
 * The class has only getters and setters, so an instance just carries what the deserializer filled
 * in.
 */
package com.app.chkfake.beans.initiateverificationbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

public class InitiateVerificationResponse {
    @Expose
    @SerializedName("reference_msg")
    private String referenceMsg;
    private String scenario;
    @Expose
    @SerializedName("status_code")
    private int success;
    @Expose
    @SerializedName("verification_result")
    private Integer verificationResult;
    @Expose
    @SerializedName("verification_result_id")
    private String verificationResultId;

    public String getReferenceMsg() {
        return this.referenceMsg;
    }

    public String getScenario() {
        return this.scenario;
    }

    public int getSuccess() {
        return this.success;
    }

    public Integer getVerificationResult() {
        return this.verificationResult;
    }

    public String getVerificationResultId() {
        return this.verificationResultId;
    }

    public void setReferenceMsg(String referenceMsg) {
        this.referenceMsg = referenceMsg;
    }

    public void setScenario(String scenario) {
        this.scenario = scenario;
    }

    public void setSuccess(int success) {
        this.success = success;
    }

    public void setVerificationResult(Integer verificationResult) {
        this.verificationResult = verificationResult;
    }

    public void setVerificationResultId(String verificationResultId) {
        this.verificationResultId = verificationResultId;
    }
}
