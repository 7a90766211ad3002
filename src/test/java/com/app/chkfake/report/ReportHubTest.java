/*
 * Walks the report screen that Report now opens on product 4, from start to submission. Row
 * results are delivered by hand with receiveResult, so the test decides what each row's screen
 * returns. RESULT_OK from Where did you buy ticks row one, and RESULT_OK with isDataUploaded true
 * from the photo screen ticks row two. A submit with only row one done must leave the stored
 * report without a comment. After both rows tick, the comment is stored, and the OK button on the
 * thanks dialog starts HomeActivity.
 */
package com.app.chkfake.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.incidentreporting.ui.report.ReportFakeActivity;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.ActivityPurchaseDetails;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.WhereDidYouBuyActivity;
import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ReportHubTest {

    /**
     * Report now on product 4 makes the report; rows one and two tick as their screens finish,
     * Submit stays locked until both are done, and the comment is submitted, thanked for and
     * followed by Home.
     */
    @Test
    public void reportFromProductDetailTicksRowsAndSubmitsComment() {
        ReportFakeActivity report = Report.reportNow("4");
        // Report now has already created the report on the server, marked as coming from the
        // product details screen.
        assertEquals("prod_details", Report.lastReport().get("reporting_source").getAsString());
        // Only the prefix is checked: the chked_on string plus a space. The time that follows is
        // not asserted.
        assertTrue(((TextView) report.findViewById(R.id.date_tv)).getText().toString()
                .startsWith(report.getString(R.string.chked_on) + " "));
        assertEquals(View.INVISIBLE, report.findViewById(R.id.tick_first).getVisibility());

        Screens.tap(report, R.id.row_first);
        Intent where = shadowOf(report).getNextStartedActivity();
        assertEquals(WhereDidYouBuyActivity.class.getName(), where.getComponent().getClassName());
        // A null data intent with RESULT_OK is enough to tick row one.
        shadowOf(report).receiveResult(where, Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, report.findViewById(R.id.tick_first).getVisibility());
        assertEquals(View.INVISIBLE, report.findViewById(R.id.tick_second).getVisibility());
        ((EditText) report.findViewById(R.id.comment_box_et)).setText("Seal was broken");
        Screens.tap(report, R.id.submit_btn);
        // idleUntil with the given limit returns false when the condition never holds. assertFalse
        // therefore shows that Submit stored no comment while row two was still open.
        assertFalse(TestApp.idleUntil(1000, () -> Report.lastReport().has("comment")));

        Screens.tap(report, R.id.row_second);
        Intent photos = shadowOf(report).getNextStartedActivity();
        assertEquals(ActivityPurchaseDetails.class.getName(), photos.getComponent().getClassName());
        // Row two reads isDataUploaded from the result, so the extra is set to true here.
        shadowOf(report).receiveResult(photos, Activity.RESULT_OK, new Intent().putExtra("isDataUploaded", true));
        assertEquals(View.VISIBLE, report.findViewById(R.id.tick_second).getVisibility());

        Screens.tap(report, R.id.submit_btn);
        TestApp.idleUntil(() -> Report.lastReport().has("comment"));
        assertEquals("Seal was broken", Report.lastReport().get("comment").getAsString());
        // The thanks dialog appears after the server answers, so the latest dialog is polled until
        // it has an ok view.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog().findViewById(R.id.ok) != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();
        assertEquals(HomeActivity.class.getName(), shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }
}
