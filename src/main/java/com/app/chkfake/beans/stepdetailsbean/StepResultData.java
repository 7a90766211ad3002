/*
 * Holds a verification result id and three int totals in private fields, with no constructor or
 * methods.
 */
package com.app.chkfake.beans.stepdetailsbean;

public class StepResultData {

    private String verificationResultId;
    private int totalScore;
    private int minGenuineWeight;
    private int maxFakeWeight;


}
