package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Intent;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.DlrValidateFrameCaptureActivity;
import com.app.chkfake.activity.EducationalResultScreen;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

/**
 * Product 1's last step: the hologram (visual class 7, colour 190,190,205) shown to the camera
 * for up to eight frames; a frame passes at confidence 0.8.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FrameCaptureStepTest {

    private static StepDetailsResult hologramStep() {
        return ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(3);
    }

    /** Starts capturing with the camera on a surface of that colour; returns the next screen. */
    private static Intent capture(int r, int g, int b) {
        Flow.cameraSeesColour(r, g, b);
        Activity detail = Flow.startCheck("1");
        DlrValidateFrameCaptureActivity step = Screens.open(Flow.stepIntent(detail, 3));
        Screens.tap(step, R.id.btn_start_capturing);
        return Screens.next(step);
    }

    private static JsonObject savedScan() {
        List<JsonObject> scans = TestApp.server().state().records("dlr_scan");
        return scans.get(scans.size() - 1);
    }

    @Test
    public void hologramSeenIsSavedAndCounts() {
        Intent next = capture(190, 190, 205);

        assertEquals(EducationalResultScreen.class.getName(), next.getComponent().getClassName());
        assertEquals(1, savedScan().get("verification_result").getAsInt());
        assertEquals(7, savedScan().get("placement_id").getAsInt());
        assertFalse(hologramStep().isSkipped());
        assertFalse(hologramStep().isIncorrectlyAnswered());
    }

    /** A likeness below the confidence threshold in all eight frames: unsure, the step skipped. */
    @Test
    public void belowThresholdInEveryFrameIsSkipped() {
        capture(150, 150, 205);

        assertEquals(3, savedScan().get("verification_result").getAsInt());
        assertTrue(hologramStep().isSkipped());
    }

    /** The detection service unreachable for all eight frames: unsure too, the step skipped. */
    @Test
    public void unreachableDetectionInEveryFrameIsSkipped() {
        Flow.cameraSeesColour(190, 190, 205);
        Activity detail = Flow.startCheck("1");
        DlrValidateFrameCaptureActivity step = Screens.open(Flow.stepIntent(detail, 3));
        System.setProperty("chkfake.host.api.visua.com", "http://127.0.0.1:1");
        Screens.tap(step, R.id.btn_start_capturing);
        Screens.next(step);

        assertEquals(3, savedScan().get("verification_result").getAsInt());
        assertTrue(hologramStep().isSkipped());
    }

    /** Sent to the background, the scan lets the camera go; back again, it opens it anew. */
    @Test
    public void cameraIsLetGoInTheBackground() {
        Flow.cameraSeesColour(190, 190, 205);
        Activity detail = Flow.startCheck("1");
        ActivityController<DlrValidateFrameCaptureActivity> step =
                Robolectric.buildActivity(DlrValidateFrameCaptureActivity.class, Flow.stepIntent(detail, 3)).setup();

        Flow.assertCameraLetGoInTheBackground(step);
    }
}
