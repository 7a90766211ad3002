/*
 * Tests AppUtils.navigateToStep on its own, without the server. setUp builds a step list from JSON
 * with one step per question type and stores it in the ApplicationController singleton, along with
 * a fresh StepsCalculationBean and an empty pendingSteps. A bare Activity acts as the launching
 * screen, and each call's intent is read from its shadow. One test walks every index forward in
 * the education flow. The other marks some steps skipped or incorrect and checks that the review
 * flows jump over the rest, and that running off the list ends at the result screen.
 */
package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.activity.DlrValidateFrameCaptureActivity;
import com.app.chkfake.activity.DlrValidateScanActivity;
import com.app.chkfake.activity.EducationalResultScreen;
import com.app.chkfake.activity.ProductCounterfeitActivity;
import com.app.chkfake.activity.ProductImageMcqVerificationActivity;
import com.app.chkfake.activity.ProductScanActivity;
import com.app.chkfake.activity.ProductTextMcqVerificationActivity;
import com.app.chkfake.activity.ProductTypeCyphemeActivity;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResponse;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.app.chkfake.beans.stepdetailsbean.StepsCalculationBean;
import com.app.chkfake.utils.AppUtils;
import com.google.gson.Gson;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * AppUtils.navigateToStep over a server step list with one step of each question type 1 to 8,
 * in that order (step ids 11 to 18; torch on the odd types, magnifier on the even ones).
 */
@RunWith(RobolectricTestRunner.class)
public class NavigateToStepTest {

    /**
     * Entry i is the screen expected for question type i + 1. Types 1 and 5 share
     * ProductScanActivity and differ only in the extra_screen_type extra.
     */
    private static final Class<?>[] SCREENS = {ProductScanActivity.class,
            ProductImageMcqVerificationActivity.class, ProductTextMcqVerificationActivity.class,
            ProductCounterfeitActivity.class, ProductScanActivity.class, ProductTypeCyphemeActivity.class,
            DlrValidateScanActivity.class, DlrValidateFrameCaptureActivity.class};

    /**
     * This is the launching screen, whose shadow records each intent navigateToStep starts.
     */
    private Activity from;
    private List<StepDetailsResult> steps;

    @Before
    public void setUp() {
        StringBuilder json = new StringBuilder("{\"status_code\":200,\"steps\":[");
        for (int type = 1; type <= 8; type++) {
            // For type 3 this appends
            // {"id":13,"question_type":"3","show_torch":1,"show_magnifier":0}, with a comma before
            // every object except the first.
            json.append(type > 1 ? "," : "").append("{\"id\":").append(10 + type).append(",\"question_type\":\"")
                    .append(type).append("\",\"show_torch\":").append(type % 2).append(",\"show_magnifier\":")
                    .append(1 - type % 2).append("}");
        }
        StepDetailsResponse response = new Gson().fromJson(json.append("]}").toString(), StepDetailsResponse.class);
        // The step list, calculation and pendingSteps are shared singleton state, so each test
        // resets all three.
        ApplicationController.getInstance().setStepDetails(response);
        ApplicationController.getInstance().setStepsCalculation(new StepsCalculationBean());
        ApplicationController.getInstance().pendingSteps.clear();
        steps = response.getStepDetailsResult();
        from = Robolectric.buildActivity(Activity.class).setup().get();
    }

    private Intent navigate(int index, boolean education, boolean skipped, boolean unverified) {
        AppUtils.navigateToStep(from, index, education, skipped, unverified);
        // getNextStartedActivity takes the intent off the shadow, so each call sees only the
        // screen it just started.
        return shadowOf(from).getNextStartedActivity();
    }

    @Test
    public void opensEachQuestionTypesScreenWithItsExtras() {
        for (int i = 0; i < 8; i++) {
            Intent intent = navigate(i, true, false, false);
            String type = String.valueOf(i + 1);
            assertEquals(type, SCREENS[i].getName(), intent.getComponent().getClassName());
            assertEquals(i, intent.getIntExtra("extra_int_step_position_key", -1));
            assertTrue(intent.getBooleanExtra("is_education_flow", false));
            // Odd types show the torch and even ones the magnifier; for example i = 2 is type 3,
            // giving torch 1 and magnifier 0.
            assertEquals((i + 1) % 2, intent.getIntExtra("extra_show_torch", -1));
            assertEquals(1 - (i + 1) % 2, intent.getIntExtra("extra_show_magnifier", -1));
            assertEquals(type, intent.getStringExtra("extra_screen_type"));
        }
        // Index 8 is one past the last of the eight steps, so the result screen opens; in this
        // flow the launching screen stays open.
        Intent end = navigate(8, true, false, false);
        assertEquals(EducationalResultScreen.class.getName(), end.getComponent().getClassName());
        assertTrue(end.getBooleanExtra("isEducationalFlow", false));
        assertFalse(from.isFinishing());
    }

    /** Review skipped visits only the skipped steps, review incorrect only those answered wrong. */
    @Test
    public void reviewFlowsVisitOnlyTheirSteps() {
        // The review flows read isSkipped, so every step is set explicitly before the chosen ones
        // are marked.
        for (StepDetailsResult step : steps) {
            step.setSkipped(false);
        }
        steps.get(2).setSkipped(true);
        steps.get(5).setSkipped(true);
        steps.get(3).setIncorrectlyAnswered(true);

        // Starting from index 0, steps 0 and 1 are not skipped, so the first stop is 2.
        Intent skipped = navigate(0, true, true, false);
        assertEquals(2, skipped.getIntExtra("extra_int_step_position_key", -1));
        assertTrue(skipped.getBooleanExtra("is_skipped_flow", false));
        // From index 3, neither 3 nor 4 is skipped, so this lands on 5.
        assertEquals(5, navigate(3, true, true, false).getIntExtra("extra_int_step_position_key", -1));
        // In the incorrect flow, index 3 is the only step answered wrong.
        assertEquals(3, navigate(0, true, false, true).getIntExtra("extra_int_step_position_key", -1));
        // The three review visits leave three entries, one keyed 14L: the id of index 3, which is
        // 10 + type 4.
        assertEquals(3, ApplicationController.getInstance().pendingSteps.size());
        assertTrue(ApplicationController.getInstance().pendingSteps.containsKey(14L));

        // From index 6 no skipped step is left (only 2 and 5 were marked), so the result screen
        // opens, and this time the launching screen finishes.
        Intent end = navigate(6, true, true, false);
        assertEquals(EducationalResultScreen.class.getName(), end.getComponent().getClassName());
        assertTrue(from.isFinishing());
    }
}
