/*
 * Holds one scan response that Gson reads from JSON. Each @SerializedName field takes the value of
 * the key it names. The nested DynamicInfo holds name/value pairs, which SearchByScanResponse
 * reuses for its own dynamic_info list.
 */
package com.app.chkfake.beans.searchbyscanbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class CommonScanResponse {

    private String scenario;

    /**
     * Holds the numeric status_code value, not a true/false flag; a missing key leaves it at 0.
     */
    @Expose
    @SerializedName("status_code")
    private int success;

    @Expose
    @SerializedName("reference_msg")
    private String referenceMsg;

    @Expose
    @SerializedName("dynamic_info")
    private ArrayList<DynamicInfo> dynamicInfo;

    /**
     * Boxed, so a missing or null verification_result stays null, which callers can tell apart
     * from 0, unlike the int fields around it.
     */
    @Expose
    @SerializedName("verification_result")
    private Integer verificationResult;

    @Expose
    @SerializedName("is_verified")
    private int isVerified;

    /**
     * Reads the same code key that SearchByScanResponse stores in scannedcode; the Java names
     * differ but the JSON key does not.
     */
    @Expose
    @SerializedName("code")
    private String scannedCode;

    public ArrayList<DynamicInfo> getDynamicInfo() {
        return dynamicInfo;
    }

    public int getIsVerified() {
        return isVerified;
    }

    public String getReferenceMsg() {
        return referenceMsg;
    }

    public String getScannedCode() {
        return scannedCode;
    }

    public String getScenario() {
        return scenario;
    }

    public int getSuccess() {
        return success;
    }

    public Integer getVerificationResult() {
        return verificationResult;
    }

    public void setDynamicInfo(ArrayList<DynamicInfo> dynamicInfo) {
        this.dynamicInfo = dynamicInfo;
    }

    public void setIsVerified(int isVerified) {
        this.isVerified = isVerified;
    }

    public void setReferenceMsg(String referenceMsg) {
        this.referenceMsg = referenceMsg;
    }

    public void setScannedCode(String scannedCode) {
        this.scannedCode = scannedCode;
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


    /**
     * One name/value pair from dynamic_info, with both parts kept as the strings received.
     */
    public static class DynamicInfo {

        @Expose
        @SerializedName("name")
        private String attrName;

        @Expose
        @SerializedName("value")
        private String attrValue;

        public String getAttrName() {
            return attrName;
        }

        public String getAttrValue() {
            return attrValue;
        }

        public void setAttrName(String attrName) {
            this.attrName = attrName;
        }

        public void setAttrValue(String attrValue) {
            this.attrValue = attrValue;
        }
    }
}
