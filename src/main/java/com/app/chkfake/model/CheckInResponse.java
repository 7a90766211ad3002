package com.app.chkfake.model;

/**
 * Check-in result parsed from JSON. Each field maps to the key in its annotation. The numeric
 * fields are boxed Integers, so a key that is never set leaves null rather than 0.
 */
public class CheckInResponse {
    @c.e.c.y.c_2("status_code")
    @c.e.c.y.a_2
    private Integer statusCode;
    @c.e.c.y.c_2("ir_id")
    @c.e.c.y.a_2
    private Integer irId;
    @c.e.c.y.c_2("verification_time")
    @c.e.c.y.a_2
    private String verificationTime;
    @c.e.c.y.c_2("has_survey")
    @c.e.c.y.a_2
    private Integer hasSurvey;
    @c.e.c.y.c_2("survey_info")
    @c.e.c.y.a_2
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

    public static class SurveyInfo {
    }
}
