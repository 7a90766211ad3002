/*
 * Drives product 3's photo step, which is entry 1 of the step list. Flow points the camera at a
 * plain coloured surface before the check starts. The step is then opened through the same
 * navigateToStep call the app makes, and a picture is taken or picked from the gallery. Verdicts
 * are read from the second step-list entry. The last test points the API at an unreachable address
 * and waits for the loading dialog to close.
 */
package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.EducationalResultScreen;
import com.app.chkfake.activity.ProductTypeCyphemeActivity;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.app.chkfake.report.GalleryMedia;
import com.traceology.delarue.R;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Product 3's second step: a photo of the blue printed mark (visual class 9, colour 30,90,200),
 * uploaded to the blob store and checked by the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CyphemeStepTest {

    private static StepDetailsResult photoStep() {
        // Index 1 is the photo step, since the label scan comes first.
        return ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(1);
    }

    /** Opens the photo step with the camera on a surface of that colour, and the camera shown. */
    private static ProductTypeCyphemeActivity cameraOn(int r, int g, int b) {
        // The colour is set before anything opens, so the camera screen sees it from the start.
        Flow.cameraSeesColour(r, g, b);
        Activity detail = Flow.startCheck("3");
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // stepIntent first drains every screen started earlier, so the intent it returns is the
        // one for index 1.
        ProductTypeCyphemeActivity step = Screens.open(Flow.stepIntent(detail, 1));
        Screens.tap(step, R.id.capture_icon_img);
        return step;
    }

    private static Intent photoTaken(int r, int g, int b) {
        ProductTypeCyphemeActivity step = cameraOn(r, g, b);
        Screens.tap(step, R.id.cypheme_capture_btn);
        return Screens.next(step);
    }

    @Test
    public void photoOfTheMarkIsUploadedAndVerified() {
        // This is the mark's own colour, so the upload is accepted and the step is neither skipped
        // nor wrong.
        Intent next = photoTaken(30, 90, 200);

        assertEquals(EducationalResultScreen.class.getName(), next.getComponent().getClassName());
        assertFalse(photoStep().isSkipped());
        assertFalse(photoStep().isIncorrectlyAnswered());
    }

    @Test
    @Config(shadows = GalleryMedia.class)
    public void photoPickedFromTheGalleryIsUploadedAndVerified() {
        ProductTypeCyphemeActivity step = cameraOn(30, 90, 200);
        Screens.tap(step, R.id.upload_from_gallery);
        // The gallery button starts a chooser for a result with request code 2000; the test
        // answers that request below.
        ShadowActivity.IntentForResult pick = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(2000, pick.requestCode);
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(step).getNextStartedActivity().getAction());
        // This is the file cameraSeesColour saved, found through the property it set, and it is
        // handed back as if the picker returned it.
        Uri picture = Uri.fromFile(new File(System.getProperty("chkfake.camera.image")));
        shadowOf(step).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(picture));

        assertEquals(EducationalResultScreen.class.getName(), Screens.next(step).getComponent().getClassName());
        assertFalse(photoStep().isIncorrectlyAnswered());
    }

    @Test
    public void photoOfSomethingElseIsIncorrect() {
        // A red surface, far from the mark's blue, comes back as an incorrect answer.
        photoTaken(200, 40, 40);

        assertTrue(photoStep().isIncorrectlyAnswered());
    }

    /** The upload credentials failing to come (the network down on the way): the wait ends. */
    @Test
    public void failedUploadTokenEndsTheWait() {
        Activity detail = Flow.startCheck("3");
        // The property is set only after startCheck, so just the step screen's own requests go to
        // the unreachable address.
        System.setProperty("chkfake.api", "http://127.0.0.1:1");
        Screens.open(Flow.stepIntent(detail, 1));

        // The test passes once the latest dialog, the wait shown while credentials are fetched,
        // stops showing.
        assertTrue(TestApp.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
    }
}
