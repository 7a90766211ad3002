/*
 * Carries a forgot-password reply parsed by Gson, with the status code under "status_code" and
 * message, content and result read from keys of the same names.
 */
package com.app.chkfake.beans.forgotpasswordbean;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ForgotPasswordResponse {

    @Expose
    @SerializedName("status_code")
    private int success;
    private String message;
    /**
     * Text can arrive either here at top level or inside each result element's own content field.
     * Both are kept as sent, and neither is copied into the other.
     */
    private String content;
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

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public ArrayList<ResultEntity> getResult() {
        return result;
    }

    public void setResult(ArrayList<ResultEntity> result) {
        this.result = result;
    }

    public static class ResultEntity {

        String content;

        public String getContent() {
            return content;
        }

        public void setContent(String content) {
            this.content = content;
        }
    }
}
