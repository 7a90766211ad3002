package com.app.chkfake.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;

import com.app.chkfake.activity.AdditionalInfoActivity;
import com.app.chkfake.incidentreporting.ui.report.ReportFakeActivity;
import com.traceology.delarue.R;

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
        int irId = Report.lastReport().get("ir_id").getAsInt();

        report.findViewById(R.id.row_third).performClick();
        Intent survey = shadowOf(report).getNextStartedActivity();
        assertEquals(AdditionalInfoActivity.class.getName(), survey.getComponent().getClassName());
        assertTrue(survey.getStringExtra("survey_url").endsWith("/chkfake/pages/survey/" + irId));
        AdditionalInfoActivity page = Report.open(survey);
        WebView web = page.findViewById(R.id.web_view);
        assertEquals(survey.getStringExtra("survey_url"), shadowOf(web).getLastLoadedUrl());

        shadowOf(web).getWebViewClient().onPageStarted(web, survey.getStringExtra("survey_success_url"), null);
        shadowOf(report).receiveResult(survey, shadowOf(page).getResultCode(), null);
        assertEquals(View.VISIBLE, report.findViewById(R.id.tick_third).getVisibility());
    }
}
