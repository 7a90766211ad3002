/*
 * Runs Home's hologram validation with Robolectric. validateFromHome signs in, sets the location,
 * the storage permissions and the colour the camera shows, opens Home and taps the hologram
 * button, then returns the intent for the validation screen. The tests open that screen and skip
 * its instructions. One then captures to reach the result screen, and the other sends the activity
 * to the background to check that the camera is let go. Native graphics mode runs real bitmap
 * code.
 */
package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.ValidateFromHomeActivity;
import com.app.chkfake.activity.ValidateResultActivity;
import com.github.mikephil.charting.charts.PieChart;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/** Home's hologram validation: the camera shows the Northwind hologram (colour 190,190,205). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ValidateFromHomeTest {

    @Test
    public void hologramValidatedFromHomeShowsItsClass() {
        // Skip and start capturing are tapped in this order; the capture reads the camera colour
        // set in validateFromHome.
        Activity scan = Screens.open(validateFromHome());
        Screens.tap(scan, R.id.btn_skip_instructions);
        Screens.tap(scan, R.id.btn_start_capturing);

        Intent result = Screens.next(scan);
        assertEquals(ValidateResultActivity.class.getName(), result.getComponent().getClassName());
        // The last dlr_scan record the server received carries the placement the capture matched.
        List<JsonObject> scans = TestApp.server().state().records("dlr_scan");
        assertEquals(7, scans.get(scans.size() - 1).get("placement_id").getAsInt());
        Activity shown = Screens.open(result);
        // The result screen names the matched hologram class.
        assertTrue(((TextView) shown.findViewById(R.id.message_textview)).getText().toString().contains("Northwind hologram"));
        // The result chart shows a single slice.
        assertEquals(1, ((PieChart) shown.findViewById(R.id.chart)).getData().getDataSet().getEntryCount());
    }

    /** Sent to the background, the scan lets the camera go; back again, it opens it anew. */
    @Test
    public void cameraIsLetGoInTheBackground() {
        // The controller is kept so that the test can drive the activity's lifecycle.
        ActivityController<ValidateFromHomeActivity> scan =
                Robolectric.buildActivity(ValidateFromHomeActivity.class, validateFromHome()).setup();
        Screens.tap(scan.get(), R.id.btn_skip_instructions);

        Flow.assertCameraLetGoInTheBackground(scan);
    }

    /** Home's hologram button, tapped by a signed-in user; returns the screen it opens. */
    private static Intent validateFromHome() {
        Flow.login();
        Flow.device(28.6139, 77.2090);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE);
        // The camera colour is set before Home opens.
        Flow.cameraSeesColour(190, 190, 205);
        Activity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home may build its buttons after setup, so the test waits for the hologram button.
        assertTrue(TestApp.idleUntil(() -> home.findViewById(R.id.btn_hologram_validation) != null));
        // Drains the intents Home started on its own, so the next one read is the one from the
        // tap.
        while (shadowOf(home).getNextStartedActivity() != null) {
            // screens Home opened on its own
        }
        home.findViewById(R.id.btn_hologram_validation).performClick();

        Intent validate = Screens.next(home);
        assertEquals(ValidateFromHomeActivity.class.getName(), validate.getComponent().getClassName());
        return validate;
    }
}
