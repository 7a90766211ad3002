/*
 * Covers how the first row of a report picks the purchase place for staff users. For a staff user
 * reporting product 1, the row opens CheckInListActivity, whose list is polled until it holds two
 * check-ins. The first row's date text must equal the expected instant formatted in the default
 * locale. Clicking the second entry must close the list with RESULT_OK, record that entry's store
 * as the report's purchase place and make it the app's selected check-in. For product 4 the same
 * row opens WhereDidYouBuyActivity instead.
 */
package com.app.chkfake.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.incidentreporting.ui.report.ReportFakeActivity;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.CheckInListActivity;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.WhereDidYouBuyActivity;
import com.traceology.delarue.R;

import java.text.SimpleDateFormat;
import java.time.Instant;
import java.util.Date;
import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CheckInListTest {

    /**
     * Ravi (Northwind staff) reporting Northwind's product 1 picks the place from his check-ins:
     * each shows its own time, the report's purchase place is that check-in and row one is done.
     */
    @Test
    public void staffPicksCheckInAsPurchasePlace() {
        ReportFakeActivity report = Report.reportNow(Report.STAFF, "1");
        report.findViewById(R.id.row_first).performClick();
        Intent list = shadowOf(report).getNextStartedActivity();
        assertEquals(CheckInListActivity.class.getName(), list.getComponent().getClassName());
        CheckInListActivity checkIns = Screens.open(list);
        ListView rows = checkIns.findViewById(R.id.check_in_listview);
        // The adapter is set and filled asynchronously, so it is checked for null first and then
        // polled until it holds two rows.
        TestApp.idleUntil(() -> rows.getAdapter() != null && rows.getAdapter().getCount() == 2);
        TextView date = rows.getAdapter().getView(0, null, rows).findViewById(R.id.chk_in_date);
        // The expected text uses the same pattern with the JVM's default locale and zone, so the
        // assertion does not depend on where the test runs, provided the screen formats with those
        // defaults too.
        assertEquals(new SimpleDateFormat("dd MMM yyyy, HH:mm", Locale.getDefault())
                .format(Date.from(Instant.parse("2022-05-02T10:15:00Z"))), date.getText().toString());

        // Position 1 is the second check-in. The assertions below tie the saved store name and the
        // selected check-in's points to that entry.
        shadowOf(rows).performItemClick(1);
        TestApp.idleUntil(checkIns::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(checkIns).getResultCode());
        assertEquals("Wellness Pharmacy", Report.lastReport().getAsJsonObject("purchase_info")
                .getAsJsonObject("place").get("store_name").getAsString());
        // The app-wide selected check-in is checked as well as the stored report, so the click
        // must update both.
        assertEquals(302, ApplicationController.getInstance().getSelectedCheckIn().getPoints().intValue());
    }

    /**
     * Staff reporting another company's product (Acme's product 4) gives the place as anyone does.
     */
    @Test
    public void staffOfOtherCompanyGetsWhereDidYouBuy() {
        ReportFakeActivity report = Report.reportNow(Report.STAFF, "4");
        report.findViewById(R.id.row_first).performClick();
        assertEquals(WhereDidYouBuyActivity.class.getName(),
                shadowOf(report).getNextStartedActivity().getComponent().getClassName());
    }
}
