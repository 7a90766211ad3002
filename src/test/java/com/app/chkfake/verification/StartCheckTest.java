/*
 * Checks what Start check on the product detail screen does. It posts a verification that the test
 * server records, then opens the first step, or the result screen when the product was reached by
 * scanning a code known as fake. Two tests turn GPS off and decline the settings prompt: a user
 * without the company flag gets a check without a location, while staff of the product's company
 * get a toast and no check. lastVerification reads the newest record the server kept.
 */
package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.EducationalResultScreen;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.activity.ProductScanActivity;
import com.app.chkfake.utils.AppUtils;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartCheckTest {

    /**
     * Returns null when the server has no verifications, so a test can compare the state before
     * and after a tap.
     */
    private static JsonObject lastVerification() {
        List<JsonObject> all = TestApp.server().state().verifications();
        return all.isEmpty() ? null : all.get(all.size() - 1);
    }

    /** Start check on product 1 (an educational flow) starts a verification where the device is and opens the scan step. */
    @Test
    public void startCheckOpensFirstStep() {
        ProductDetailActivity screen = Flow.startCheck("1");

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("extra_int_step_position_key", -1));
        // Product 1 runs as an educational flow, and the first step's intent says so.
        assertTrue(next.getBooleanExtra("is_education_flow", false));
        JsonObject v = lastVerification();
        assertEquals("1", v.get("product_id").getAsString());
        // The verification id kept by AppUtils must match the one the server recorded.
        assertEquals(v.get("verification_result_id").getAsString(), AppUtils.getVerificationResultId());
        // The location is reported under reverse_geo, with a city and a state code.
        assertEquals("New Delhi", v.getAsJsonObject("reverse_geo").get("city").getAsString());
        assertEquals("IN-DL", v.getAsJsonObject("reverse_geo").get("state_code").getAsString());
    }

    /** A product opened from a scan of a code known as fake: Start check goes straight to the result. */
    @Test
    public void scannedFakeCodeGoesStraightToTheResult() {
        Flow.login();
        Flow.device(28.6139, 77.2090);
        // The detail screen is built by hand so that its intent can carry the scanned code.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("extra_string_name_key", "1").putExtra("scanCode", "NW-PCM-9999");
        ProductDetailActivity screen = Robolectric.buildActivity(ProductDetailActivity.class, intent).setup().get();
        // Start check may not be enabled at once, so the test waits until it is.
        assertTrue(TestApp.idleUntil(screen.findViewById(R.id.start_check_btn)::isEnabled));
        screen.findViewById(R.id.start_check_btn).performClick();

        Intent next = Screens.next(screen);
        assertEquals(EducationalResultScreen.class.getName(), next.getComponent().getClassName());
        // The result intent is tagged as coming from the product detail screen.
        assertEquals("productDetail", next.getStringExtra("exitFrom"));
        // The verification carries the scanned code.
        assertEquals("NW-PCM-9999", lastVerification().get("code").getAsString());
    }

    /** With GPS off, the user declines the settings: product 3 is checked without a location. */
    @Test
    public void withoutLocationTheCheckStartsWithoutIt() {
        // User 1001 gets no company flag, so declining the location still lets the check start.
        Screens.next(declineLocation("1001", 0, "3"));
        JsonObject v = lastVerification();

        assertEquals("3", v.get("product_id").getAsString());
        // Passes when reverse_geo is absent or is JSON null.
        assertFalse(v.has("reverse_geo") && !v.get("reverse_geo").isJsonNull());
    }

    /** Staff of the product's company with location on start check must give their location. */
    @Test
    public void companyStaffCannotStartWithoutLocation() {
        // Taken before the tap so that the last entry can be compared after it.
        JsonObject before = lastVerification();
        ProductDetailActivity screen = declineLocation("1003", 1, "3");

        // The toast may come after the dialog closes, so the test waits for one.
        TestApp.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null);
        assertNull(shadowOf(screen).peekNextStartedActivity());
        // The last entry is the same object as before, by reference, so no new verification ends
        // the list.
        assertTrue(lastVerification() == before);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.gps_permission_required),
                ShadowToast.getTextOfLatestToast());
    }

    /** Logs the user in (as staff of company 106 when locOnStart is 1), turns GPS off and taps Start check, then Cancel on the question to open the location settings. */
    private static ProductDetailActivity declineLocation(String userId, int locOnStart, String productId) {
        Flow.login();
        Flow.device(28.6139, 77.2090);
        // Sets the user and token and, for locOnStart 1, company 106; commit writes synchronously,
        // so the screen opened below reads these values.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putString("user_id", userId).putString("token", TestApp.server().state().issueToken(userId))
                .putInt("loc_on_start_chk", locOnStart).putInt("company_id_for_user_group", locOnStart == 1 ? 106 : 0)
                .commit();
        LocationManager locations = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        // With GPS off, Start check asks whether to open the location settings.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        ProductDetailActivity screen = Screens.openProduct(productId);
        screen.findViewById(R.id.start_check_btn).performClick();

        AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
        // The negative button is Cancel on that question.
        ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        return screen;
    }
}
