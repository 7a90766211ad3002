/*
 * Gson model of a check-in reply. Each field is bound to a JSON key by SerializedName and Expose,
 * and the nested SurveyInfo holds the survey links. The class has getters only and no setters, so
 * its values come from deserialization.
 */
package com.app.chkfake.model;

public class CheckInResponse {
    @com.google.gson.annotations.SerializedName("has_survey")
    @com.google.gson.annotations.Expose
    private Integer statusCode;
    /**
     * Read as an Integer, so a missing ir_id key leaves it null.
     */
    @com.google.gson.annotations.SerializedName("ir_id")
    @com.google.gson.annotations.Expose
    private Integer irId;
    /**
     * Kept as the raw string from the reply, with no date parsing here.
     */
    @com.google.gson.annotations.SerializedName("verification_time")
    @com.google.gson.annotations.Expose
    private String verificationTime;
    @com.google.gson.annotations.SerializedName("status_code")
    @com.google.gson.annotations.Expose
    private Integer hasSurvey;
    /**
     * Null when the reply has no survey_info object.
     */
    @com.google.gson.annotations.SerializedName("survey_info")
    @com.google.gson.annotations.Expose
    private CheckInResponse.SurveyInfo surveyInfo;

    public Integer getHasSurvey() {
        return this.hasSurvey;
    }

    public Integer getIrId() {
        return this.irId;
    }

    public Integer getStatusCode() {
        return this.statusCode;
    }

    public CheckInResponse.SurveyInfo getSurveyInfo() {
        return this.surveyInfo;
    }

    public String getVerificationTime() {
        return this.verificationTime;
    }

    /**
     * Declared static, so Gson can create it without an enclosing CheckInResponse instance.
     */
    public static class SurveyInfo {
        /**
         * The three keys hold the survey page URL and the success and failure page URLs.
         */
        @com.google.gson.annotations.SerializedName("survey_url")
        @com.google.gson.annotations.Expose
        private String surveyUrl;
        @com.google.gson.annotations.SerializedName("survey_success_url")
        @com.google.gson.annotations.Expose
        private String surveySuccessUrl;
        @com.google.gson.annotations.SerializedName("survey_failure_url")
        @com.google.gson.annotations.Expose
        private String surveyFailureUrl;

        public String getSurveyUrl() {
            return this.surveyUrl;
        }

        public String getSurveySuccessUrl() {
            return this.surveySuccessUrl;
        }

        public String getSurveyFailureUrl() {
            return this.surveyFailureUrl;
        }
    }
}
