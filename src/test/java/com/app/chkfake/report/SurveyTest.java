/*
 * Checks the survey behind row three of a report, reached two ways. From Report now on product 2,
 * the survey URL must end with the report's ir_id, and the AdditionalInfoActivity WebView must
 * load it. Signalling the success URL to the page's WebViewClient must then give a result that
 * ticks row three. From a check's result screen, a verification is submitted first and the report
 * screen is opened directly with product details, result and position extras. Its row-three URL
 * must use the report id the app got back, and the stored report must point at the submitted
 * verification.
 */
package com.app.chkfake.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.AdditionalInfoActivity;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.incidentreporting.ui.report.ReportFakeActivity;
import com.app.chkfake.utils.AppUtils;
import com.traceology.delarue.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SurveyTest {

    /**
     * Product 2's report comes with a survey: row three opens the survey page the server named,
     * and reaching its success page ticks row three.
     */
    @Test
    public void reportSurveyOpensFromRowThreeAndTicksIt() {
        ReportFakeActivity report = Report.reportNow("2");
        // The report's id is read back from the server so the survey URL can be compared with it.
        int irId = Report.lastReport().get("ir_id").getAsInt();

        report.findViewById(R.id.row_third).performClick();
        Intent survey = shadowOf(report).getNextStartedActivity();
        assertEquals(AdditionalInfoActivity.class.getName(), survey.getComponent().getClassName());
        assertTrue(survey.getStringExtra("survey_url").endsWith("/chkfake/pages/survey/" + irId));
        AdditionalInfoActivity page = Screens.open(survey);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(survey.getStringExtra("survey_url"), shadowOf(web).getLastLoadedUrl());

        // Reaching the success page is simulated by calling onPageStarted on the client the page
        // installed, with the success URL from the same intent. No page is actually loaded.
        shadowOf(web).getWebViewClient().onPageStarted(web, survey.getStringExtra("survey_success_url"), null);
        // Only the page's result code is passed back; null data is enough for row three to tick.
        shadowOf(report).receiveResult(survey, shadowOf(page).getResultCode(), null);
        assertEquals(View.VISIBLE, report.findViewById(R.id.tick_third).getVisibility());
    }

    /**
     * From the result screen of a check of product 2, the report screen makes the report itself;
     * the survey in that answer is what row three opens.
     */
    @Test
    public void reportFromResultScreenTakesSurveyFromAnswer() throws Exception {
        ProductDetailActivity product = Report.product("1001", "2");
        product.findViewById(R.id.start_check_btn).performClick();
        Screens.next(product);
        ApplicationController app = ApplicationController.getInstance();
        // The payload carries the app's current verification result id alongside the result value.
        JSONObject result = new JSONObject().put("result", 2).put("verification_result_id", AppUtils.getVerificationResultId());
        app.submitVerification(product, result, null, "result", "2", null);
        // submitVerification answers asynchronously; submitId is set once the server has replied.
        TestApp.idleUntil(() -> app.submitId != null);

        // The extras mirror what a result screen passes: the running check's product details, the
        // same result value as submitted above, and the coordinates Report.login placed the device
        // at.
        Intent intent = new Intent(app, ReportFakeActivity.class).putExtra("data", app.getStepDetails().getProductDetails())
                .putExtra("result", 2).putExtra("latitude", 28.6139).putExtra("longitude", 77.2090);
        ReportFakeActivity report = Screens.open(intent);
        // Meta results arriving is the sign that the report screen has created its report.
        TestApp.idleUntil(() -> !app.getMetaResults().isEmpty());
        report.findViewById(R.id.row_third).performClick();
        Intent survey = shadowOf(report).getNextStartedActivity();
        assertEquals(AdditionalInfoActivity.class.getName(), survey.getComponent().getClassName());
        assertTrue(survey.getStringExtra("survey_url").endsWith("/chkfake/pages/survey/" + app.reportId));
        assertEquals(app.submitId, Report.lastReport().get("verification_id").getAsString());
    }
}
