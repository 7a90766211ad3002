/*
 * Drives the check history in Home with Robolectric against the test server. setUp signs user 1002
 * in and records a fake check of product 2 before Home is built, so each test starts with that
 * check as the newest row. A test opens the history through the drawer pick, waits for a tab's
 * list, taps a check and one of its options, then asserts on the next screen or on the server
 * state the option changed. allTab, tab, newest and choose form that path, and choose finds the
 * options in the same parent as the check list.
 */
package com.app.chkfake.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.app.chkfake.ShadowDeviceGeocoder;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.beans.historybean.ChkHistoryResponse;
import com.app.chkfake.fragments.ChkHistoryPageFragment;
import com.app.chkfake.incidentreporting.ui.report.ReportFakeActivity;
import com.app.chkfake.listeners.NavDrawerEnum;
import com.google.android.material.tabs.TabLayout;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/**
 * The check history from Home's drawer (its pick as the drawer hands it to Home): the tabs, and
 * the options of a check: repeat, remove, report now, share.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowDeviceGeocoder.class)
public class HistoryTest {

    /**
     * Built fresh in every setUp, after the session and the check exist, so its first history load
     * already includes them.
     */
    private HomeActivity home;
    /**
     * Server id of the verification made in setUp, used to find that check's records in the server
     * state.
     */
    private int checkId;

    @Before
    public void setUp() throws Exception {
        // The test server is touched first, since Shop's calls below post to it and read tokens
        // from its state.
        TestApp.server();
        Shop.signIn("1002");
        // Result 2 is fake in Shop's numbering.
        checkId = Shop.checked("2", 2);
        home = Robolectric.buildActivity(HomeActivity.class).setup().get();
    }

    @Test
    public void tabsSortTheChecks() throws Exception {
        // Made after setUp's check, so the reported check below becomes the newest of all three:
        // product 3 indeterminate and put off to report later, product 1 fake and reported and
        // submitted.
        int later = Shop.checked("3", 3);
        Shop.reportLater(later);
        int reported = Shop.checked("1", 2);
        Shop.reported(reported);

        // The All tab lists every check newest first, so its top row is the last one made.
        assertEquals(reported, newest(allTab()));
        TabLayout tabs = home.findViewById(R.id.tab_layout);
        // Tab 1 holds the checks put off to report later, and tab 2 holds the reported ones,
        // labelled with the reported string.
        tabs.getTabAt(1).select();
        assertEquals(later, newest(tab(1)));
        tabs.getTabAt(2).select();
        assertEquals(reported, newest(tab(2)));
        assertEquals(home.getString(R.string.reported), tabs.getTabAt(2).getText().toString());
    }

    @Test
    public void repeatOpensTheProductAgain() {
        // The newest row here is setUp's check of product 2.
        choose(allTab(), R.string.repeat_ver);

        Intent detail = Shop.next(home, ProductDetailActivity.class);
        assertEquals("2", detail.getStringExtra("extra_string_name_key"));
    }

    @Test
    public void removeTakesTheCheckOut() {
        ListView all = allTab();
        // Count taken before the removal so the wait below can look for exactly one row fewer.
        int before = all.getAdapter().getCount();

        choose(all, R.string.remove_from_history);

        // The row leaves the list, but the server keeps the verification and only adds a deleted
        // key to it.
        assertTrue(TestApp.idleUntil(() -> all.getAdapter().getCount() == before - 1));
        JsonObject check = TestApp.server().state().verifications().stream()
                .filter(v -> v.get("id").getAsInt() == checkId).findFirst().get();
        assertTrue(check.has("deleted"));
    }

    @Test
    public void reportNowOpensTheReport() {
        // Grants location and sets a New Delhi network fix, which is where the report's
        // reverse_geo city below comes from.
        Shop.phoneAtHand();
        choose(allTab(), R.string.report_now);

        Intent report = Shop.next(home, ReportFakeActivity.class);
        // The flag is 1 when the report comes from the history; a missing extra reads as 0 and
        // fails.
        assertEquals(1, report.getIntExtra("COMINGFROMHISTORY", 0));
        JsonObject filed = TestApp.server().state().reports().stream()
                .filter(r -> r.has("verification_id") && r.get("verification_id").getAsInt() == checkId).findFirst().get();
        assertEquals("ver_result", filed.get("reporting_source").getAsString());
        assertEquals("New Delhi", filed.getAsJsonObject("reverse_geo").get("city").getAsString());
    }

    /** Then a check whose place came with it: its report carries no place from the one before. */
    @Test
    public void reportNowSendsNoPlaceOfTheReportBefore() throws Exception {
        // This check is made after setUp's, so it sits at row 0 and setUp's check at row 1. Row 1
        // is reported first, so it picks up the New Delhi place, then row 0.
        int placed = Shop.checkedAt("2", 2, "Mumbai");
        Shop.phoneAtHand();
        ListView all = allTab();
        choose(all, 1, R.string.report_now);
        // Waiting for each report screen keeps the two reports in order before the next tap.
        Shop.next(home, ReportFakeActivity.class);
        choose(all, 0, R.string.report_now);
        Shop.next(home, ReportFakeActivity.class);

        JsonObject filed = TestApp.server().state().reports().stream()
                .filter(r -> r.has("verification_id") && r.get("verification_id").getAsInt() == placed).findFirst().get();
        // Neither the Mumbai place sent when this check started nor the New Delhi place of the
        // report before appears.
        assertFalse(filed.has("reverse_geo"));
    }

    @Test
    public void shareSendsTheProductsShortLink() {
        choose(allTab(), R.string.share);

        // The share tap starts a chooser, whose EXTRA_INTENT holds the actual send intent.
        Intent send = shadowOf(home).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // The short link is the text's last line; with no newline, lastIndexOf gives -1 and the
        // whole text is parsed.
        Uri shortLink = Uri.parse(text.substring(text.lastIndexOf('\n') + 1));
        // The short link resolves back to the long link, website_url plus the product path.
        Uri link = FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent().setData(shortLink)).getResult().getLink();
        assertEquals(home.getString(R.string.website_url) + "/products/2/", link.toString());
    }

    private ListView allTab() {
        // Each call picks History again, so a test can call this more than once.
        home.onNavDrawerItemSelected(NavDrawerEnum.HISTORY);
        return tab(0);
    }

    /**
     * The list of the tab once the history has come.
     */
    private ListView tab(int position) {
        // One-element array so the lambda can hand the found fragment out.
        ChkHistoryPageFragment[] page = new ChkHistoryPageFragment[1];
        assertTrue(TestApp.idleUntil(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                // Pages are told apart by their pos argument; a page whose view is still null is
                // not ready and is skipped.
                if (fragment instanceof ChkHistoryPageFragment && fragment.getArguments().getInt("pos") == position
                        && fragment.getView() != null) {
                    page[0] = (ChkHistoryPageFragment) fragment;
                }
            }
            return page[0] != null;
        }));
        return page[0].getView().findViewById(R.id.chk_history_list_view);
    }

    private static int newest(ListView checks) {
        // Row 0 is the newest check, so its verification id identifies it.
        return ((ChkHistoryResponse.ResultEntity) checks.getAdapter().getItem(0)).getVerificationId();
    }

    /**
     * Taps the newest check and its option with the label.
     */
    private void choose(ListView checks, int label) {
        choose(checks, 0, label);
    }

    /**
     * Taps the check at the position and, once its sheet is up, the option with the label.
     */
    private void choose(ListView checks, int position, int label) {
        // The looper is idled after the tap so the options sheet is posted and filled before it is
        // searched.
        shadowOf(checks).performItemClick(position);
        shadowOf(Looper.getMainLooper()).idle();
        // The options list is looked up through the check list's parent, so both must share that
        // parent view.
        View sheet = (View) checks.getParent();
        ListView options = sheet.findViewById(R.id.history_options_list_view);
        for (int i = 0; i < options.getAdapter().getCount(); i++) {
            // Adapter items are compared to the label's text, so the options must be plain strings
            // equal to those resources.
            if (home.getString(label).equals(options.getAdapter().getItem(i))) {
                shadowOf(options).performItemClick(i);
                return;
            }
        }
        // Reached only when no option carries the label.
        throw new AssertionError("no option " + home.getString(label));
    }
}
