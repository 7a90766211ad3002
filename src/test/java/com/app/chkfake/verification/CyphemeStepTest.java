package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.Screens;
import com.app.chkfake.activity.EducationalResultScreen;
import com.app.chkfake.activity.ProductTypeCyphemeActivity;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Product 3's second step: a photo of the blue printed mark (visual class 9, colour 30,90,200),
 * uploaded to the blob store and checked by the server.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CyphemeStepTest {

    private static StepDetailsResult photoStep() {
        return ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(1);
    }

    private static Intent photoTaken(int r, int g, int b) {
        Flow.cameraSeesColour(r, g, b);
        Activity detail = Flow.startCheck("3");
        shadowOf(detail.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ProductTypeCyphemeActivity step = Screens.open(Flow.stepIntent(detail, 1));
        step.findViewById(R.id.capture_icon_img).performClick();
        step.findViewById(R.id.cypheme_capture_btn).performClick();
        return Screens.next(step);
    }

    @Test
    public void photoOfTheMarkIsUploadedAndVerified() {
        Intent next = photoTaken(30, 90, 200);

        assertEquals(EducationalResultScreen.class.getName(), next.getComponent().getClassName());
        assertFalse(photoStep().isSkipped());
        assertFalse(photoStep().isIncorrectlyAnswered());
    }

    @Test
    public void photoOfSomethingElseIsIncorrect() {
        photoTaken(200, 40, 40);

        assertTrue(photoStep().isIncorrectlyAnswered());
    }
}
