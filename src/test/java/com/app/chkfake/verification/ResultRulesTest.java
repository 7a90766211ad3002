/*
 * Runs a full one-step check of product 5 through the image-choice screen. Each test reads both
 * the verdict text the result screen shows and the verification the stub server last received. The
 * three tests cover a best answer, a wrong answer and a skip chosen in the report-options dialog.
 * Each one is traced to the result code and the final weight submitted.
 */
package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;

import android.app.DialogFragment;
import android.app.Fragment;
import android.view.ViewGroup;
import android.widget.TableRow;
import android.widget.TextView;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.Screens;
import com.app.chkfake.activity.EducationalResultScreen;
import com.app.chkfake.activity.ProductImageMcqVerificationActivity;
import com.app.chkfake.fragments.ReportOptionsDialog;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The verdict and the score the result screen submits, from the answers given on product 5's one
 * step, an image choice (Woven label weighs 30, Printed label 0; skipping as "no information"
 * weighs 5). These are the image-choice step's tests too: tap an answer image, or skip with a
 * reason.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultRulesTest {

    private static ProductImageMcqVerificationActivity firstStep() {
        // This is the image-choice screen that Start check opened.
        return Screens.open(Screens.next(Flow.startCheck("5")));
    }

    private static void tapAnswer(ProductImageMcqVerificationActivity step, int index) {
        // The answer images sit in the table's first row: as the tests below show, index 0 gives
        // weight 30 and index 1 gives weight 0.
        ViewGroup table = step.findViewById(R.id.verification_mcq_table_layout);
        ((TableRow) table.getChildAt(0)).getChildAt(index).findViewById(R.id.image_one_img).performClick();
    }

    /** Opens the result screen the step opened; returns the submitted verification. */
    private static JsonObject result(ProductImageMcqVerificationActivity step, String shown) {
        EducationalResultScreen screen = Screens.open(Screens.next(step));
        // The verdict text is checked first; Flow.submitted then polls until the newest server
        // verification carries a response_date.
        assertEquals(shown, ((TextView) screen.findViewById(R.id.genuine_options_text)).getText().toString());
        return Flow.submitted();
    }

    @Test
    public void bestAnswerEverywhereIsGenuineWithItsWeight() {
        ProductImageMcqVerificationActivity step = firstStep();
        tapAnswer(step, 0);
        JsonObject v = result(step, "This jacket passed every check.");
        // The chosen answer is recorded in the calculation's answer list with answer id 5011.
        assertEquals("5011", ApplicationController.getInstance().getStepsCalculation().getAnswerList().get(0)
                .getQuestionsArrayResult().getAnswerId());
        // Across these tests, result 1 goes with the genuine verdict, 2 with the fake one and 3
        // with the undecided one.
        assertEquals(1, v.get("result").getAsInt());
        assertEquals("30", v.get("final_weight_of_result").getAsString());
    }

    @Test
    public void aLighterAnswerIsFake() {
        ProductImageMcqVerificationActivity step = firstStep();
        tapAnswer(step, 1);
        JsonObject v = result(step, "This jacket failed the checks.");
        assertEquals(2, v.get("result").getAsInt());
        assertEquals("0", v.get("final_weight_of_result").getAsString());
    }

    @Test
    public void aSkippedStepIsIndeterminateWithTheSkipWeight() {
        ProductImageMcqVerificationActivity step = firstStep();
        // Tapping Next with no answer shows the report-options dialog. Its transaction is executed
        // at once so the fragment can be found by its tag.
        step.findViewById(R.id.image_ver_next_tv).performClick();
        step.getFragmentManager().executePendingTransactions();
        Fragment options = step.getFragmentManager().findFragmentByTag(ReportOptionsDialog.class.getSimpleName());
        ((DialogFragment) options).getDialog().findViewById(R.id.no_information).performClick();
        JsonObject v = result(step, "We could not decide.");
        assertEquals(3, v.get("result").getAsInt());
        // Skipping with no information submits the skip weight "5" as the final weight.
        assertEquals("5", v.get("final_weight_of_result").getAsString());
    }
}
