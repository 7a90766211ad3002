/*
 * Drives the educational result screen through Robolectric after seeding answers straight into the
 * shared ApplicationController state, the same step beans and answer list the step screens fill.
 * Each test starts a check with Flow, records answers or skips, and opens the result screen from
 * the step intent one past the last step. It then clicks a control and inspects what followed: the
 * intents the screen started, the latest dialog, or the records the test server collected.
 * Robolectric only records the activities a screen starts, so a test that needs the next screen
 * opens its intent itself.
 */
package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.EducationalResultScreen;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.ProductScanActivity;
import com.app.chkfake.activity.ProductTextMcqVerificationActivity;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.app.chkfake.beans.stepdetailsbean.StepQuestionsArrayResult;
import com.app.chkfake.incidentreporting.ui.report.ReportFakeActivity;
import com.app.chkfake.utils.AppUtils;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieDataSet;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The result screen after the steps, with the answers recorded as the step screens record them.
 */
@RunWith(RobolectricTestRunner.class)
public class ResultScreenTest {

    /** Records step index as answered with the given answer, as the choice screens do. */
    private static void answer(int index, String answerId, String weight, boolean incorrect) {
        // Works on the live step bean held by the ApplicationController singleton, so any screen
        // opened later reads these values; the index must lie inside the step list or get throws.
        StepDetailsResult step = ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(index);
        StepQuestionsArrayResult answer = new StepQuestionsArrayResult();
        answer.setAnswerId(answerId);
        answer.setAnswerWeight(weight);
        answer.setAnswerSkippedId("");
        step.setQuestionsArrayResult(answer);
        // Each wrong answer recorded in these tests pairs this flag with weight "0".
        step.setIncorrectlyAnswered(incorrect);
        // Clearing the skipped flag along with the skip id lets an index that was marked skipped
        // before be recorded as answered.
        step.setSkipped(false);
        // The answer list is filled with put by index, so recording the same index again replaces
        // its entry rather than adding one.
        ApplicationController.getInstance().getStepsCalculation().getAnswerList().put(index, AppUtils.toQuestionArray(step));
    }

    /** Product 4 with its text question answered wrong and its scan skipped: the result screen. */
    private static EducationalResultScreen wrongAndSkipped() {
        // Product 4 has two steps, a text question at index 0 and a scan at index 1, so this setup
        // leaves no step answered correctly.
        Activity detail = Flow.startCheck("4");
        answer(0, "4012", "0", true);
        // The second argument is the step index: the skipped-review test expects this call to send
        // it back to position 1.
        AppUtils.markStepSkipped(2, 1);
        // Position 2 is one past product 4's last step, and its intent opens the result screen
        // rather than another step.
        EducationalResultScreen screen = Screens.open(Flow.stepIntent(detail, 2));
        // Called after the screen is open, as in the chart test, where the return holds the
        // submitted verification; here the value is dropped.
        Flow.submitted();
        return screen;
    }

    /** Product 1's four steps: one correct, one wrong, two skipped, in the chart as counts and shares. */
    @Test
    public void chartCountsCorrectIncorrectAndSkippedSteps() {
        // Product 1 has four steps, indices 0 to 3, so the result screen comes from position 4
        // below.
        Activity detail = Flow.startCheck("1");
        answer(0, "1011", "40", false);
        answer(1, "1022", "0", true);
        // Steps 2 and 3 are skipped, which leaves one correct, one wrong and two skipped of four.
        AppUtils.markStepSkipped(1, 2);
        AppUtils.markStepSkipped(1, 3);
        EducationalResultScreen screen = Screens.open(Flow.stepIntent(detail, 4));

        // The chart holds one data set whose entries are the slices; the casts fail if the view or
        // the set is of another type.
        PieDataSet slices = (PieDataSet) ((PieChart) screen.findViewById(R.id.chart)).getData().getDataSet();
        assertEquals(3, slices.getEntryCount());
        // Labels are step counts: the middle slice is the two skipped steps, and the outer two are
        // the correct and the wrong step, one each.
        assertEquals("1", slices.getEntryForIndex(0).getLabel());
        assertEquals("2", slices.getEntryForIndex(1).getLabel());
        assertEquals("1", slices.getEntryForIndex(2).getLabel());
        // Values are shares of all steps in percent: 2 skipped of 4 gives 2 / 4 × 100 = 50.
        assertEquals(50f, slices.getEntryForIndex(1).getValue(), 0.01f);
        // The verification sent to the server carries the result code and the final weight as a
        // string.
        JsonObject v = Flow.submitted();
        assertEquals(2, v.get("result").getAsInt());
        assertEquals("60", v.get("final_weight_of_result").getAsString());
    }

    @Test
    public void reviewIncorrectReopensTheWrongStep() {
        EducationalResultScreen screen = wrongAndSkipped();
        // The layout holding the review buttons is visible for a check with a wrong and a skipped
        // step.
        assertEquals(View.VISIBLE, screen.findViewById(R.id.all_btn_layout).getVisibility());
        screen.findViewById(R.id.incorrect_verification).performClick();

        // getNextStartedActivity removes the intent it returns from the started list, so a second
        // call does not see it again.
        Intent step = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductTextMcqVerificationActivity.class.getName(), step.getComponent().getClassName());
        // Position 0 is the wrong text question, and the review is marked with the unverified-flow
        // extra.
        assertEquals(0, step.getIntExtra("extra_int_step_position_key", -1));
        assertTrue(step.getBooleanExtra("is_unverified_flow", false));
        // The result screen finishes itself when it hands over to the step.
        assertTrue(screen.isFinishing());
    }

    @Test
    public void reviewSkippedReopensTheSkippedStep() {
        EducationalResultScreen screen = wrongAndSkipped();
        // Same setup, but here the skipped scan step at index 1 is the one reopened.
        screen.findViewById(R.id.skipped_verification).performClick();

        Intent step = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductScanActivity.class.getName(), step.getComponent().getClassName());
        assertEquals(1, step.getIntExtra("extra_int_step_position_key", -1));
        assertTrue(step.getBooleanExtra("is_skipped_flow", false));
    }

    @Test
    public void repeatStartsOverFromTheFirstStep() {
        EducationalResultScreen screen = wrongAndSkipped();
        // Repeat restarts at step 0 and resets the recorded progress.
        screen.findViewById(R.id.repeat_verification).performClick();

        Intent step = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductTextMcqVerificationActivity.class.getName(), step.getComponent().getClassName());
        assertEquals(0, step.getIntExtra("extra_int_step_position_key", -1));
        // After the reset, both of product 4's steps count as skipped and the answer list is
        // empty.
        assertEquals(2, AppUtils.countSkippedSteps());
        assertTrue(ApplicationController.getInstance().getStepsCalculation().getAnswerList().isEmpty());
    }

    /** Report now on a fake result asks how to report; "using the app" opens the incident hub, which files the report. */
    @Test
    public void reportNowOpensReporting() {
        EducationalResultScreen screen = wrongAndSkipped();
        screen.findViewById(R.id.report_now_ll).performClick();
        // The dialog appears asynchronously, so the test waits for it; the wait's result is not
        // asserted, and a missing dialog fails at the click below.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.report_using_app_ll).performClick();

        // The reporting screen is started for a result, so it is read from the for-result queue
        // together with its request code.
        ShadowActivity.IntentForResult next = shadowOf(screen).getNextStartedActivityForResult();
        assertEquals(ReportFakeActivity.class.getName(), next.intent.getComponent().getClassName());
        assertEquals(123, next.requestCode);
        // The report count is taken before the screen opens, so the wait below looks for a new
        // report and not just any old one.
        int reports = TestApp.server().state().reports().size();
        // Robolectric only records the started intent; opening it here runs the reporting screen,
        // which files the report.
        Screens.open(next.intent);
        assertTrue(TestApp.idleUntil(() -> TestApp.server().state().reports().size() > reports));
        List<JsonObject> all = TestApp.server().state().reports();
        // The newest report must name the result screen as its source.
        assertEquals("ver_result", all.get(all.size() - 1).get("reporting_source").getAsString());
    }

    /** Call customer care dials the support number and tells the server of the call. */
    @Test
    public void callNowDialsSupport() {
        EducationalResultScreen screen = wrongAndSkipped();
        screen.findViewById(R.id.report_now_ll).performClick();
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().findViewById(R.id.call_customer_care_ll).performClick();

        // ACTION_DIAL opens the dialer with the number filled in; it does not place the call.
        Intent dial = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+18005550100", dial.getData().toString());
        // The server's callnow records show that the app told it of the call.
        assertTrue(TestApp.idleUntil(() -> !TestApp.server().state().records("callnow").isEmpty()));
    }

    /**
     * Product 5 has reporting off and support on: after a wrong answer, call me takes the phone
     * number, asks the server for a call back and shows its answer.
     */
    @Test
    public void callMeSendsTheNumber() {
        // Here position 1 yields the result screen, right after the wrong answer at step 0.
        Activity detail = Flow.startCheck("5");
        answer(0, "5012", "0", true);
        EducationalResultScreen screen = Screens.open(Flow.stepIntent(detail, 1));
        Screens.tap(screen, R.id.call_later_iv);
        // Waits for the dialog that holds the phone field, not just any dialog.
        assertTrue(TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.mobile_no_ed) != null));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.mobile_no_ed)).setText("9876543210");
        dialog.findViewById(R.id.confirm).performClick();

        assertTrue(TestApp.idleUntil(() -> !TestApp.server().state().records("callme").isEmpty()));
        List<JsonObject> calls = TestApp.server().state().records("callme");
        // Only the ending is checked, so a prefix the app adds before the typed digits does not
        // fail the test.
        assertTrue(calls.get(calls.size() - 1).get("phone_number").getAsString().endsWith("9876543210"));
        // The acknowledgement view appears once the server has answered the call-back request.
        assertTrue(TestApp.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.acknowlegde_rl) != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.acknowlegde_rl).isShown()));
    }

    /** Share sends a picture of the result card with the link to the product. */
    @Test
    public void shareSendsTheResultCard() {
        EducationalResultScreen screen = wrongAndSkipped();
        // Granted on the application before the click, so a permission check on the way to the
        // shared picture finds them held.
        shadowOf(screen.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        screen.findViewById(R.id.shareImage).performClick();

        // A one-element array lets the lambda below keep the intent it popped, since a lambda can
        // only capture effectively final locals.
        Intent[] sent = new Intent[1];
        // Each poll removes a started intent, so the first non-null one is stored rather than
        // lost.
        assertTrue(TestApp.idleUntil(() -> (sent[0] = shadowOf(screen).getNextStartedActivity()) != null));
        assertEquals(Intent.ACTION_CHOOSER, sent[0].getAction());
        // The chooser wraps the actual send intent in its EXTRA_INTENT extra.
        Intent send = sent[0].getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/*", send.getType());
        // The shared text must include the product's name.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Running Shoe X2"));
        // The share started exactly one screen.
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /** The close button leads home. */
    @Test
    public void closeGoesHome() {
        EducationalResultScreen screen = wrongAndSkipped();
        // The drawer toggle acts as the close button on this screen.
        screen.findViewById(R.id.drawer_toggle).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    /** Report later marks the check on the server; the saved dialog's OK leads home. */
    @Test
    public void reportLaterSavesTheCheckAndGoesHome() {
        EducationalResultScreen screen = wrongAndSkipped();
        screen.findViewById(R.id.report_later_ll).performClick();
        // The dialog with a title view is the saved notice, which appears after the server call.
        assertTrue(TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.text_title) != null));
        List<JsonObject> all = TestApp.server().state().verifications();
        // The last verification on the server carries report_later set to 1.
        assertEquals(1, all.get(all.size() - 1).get("report_later").getAsInt());
        Dialog saved = ShadowDialog.getLatestDialog();
        // OK on the saved notice starts Home.
        saved.findViewById(R.id.ok).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
