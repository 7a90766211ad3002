/*
 * Declares an empty class with no members. StepsCalculationBean declares and uses its own nested
 * class of this name.
 */
package com.app.chkfake.beans.stepdetailsbean;

public class StepQuestionsArray {

}
