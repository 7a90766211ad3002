/*
 * Runs product 3's label scan end to end. The camera gets a QR card holding the genuine code, the
 * scan is started with its button, and the dialog that follows is closed. Then the test reads the
 * next screen, the stored code and the step's recorded weight.
 */
package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Intent;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.DlrValidateScanActivity;
import com.app.chkfake.activity.ProductTypeCyphemeActivity;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.app.chkfake.utils.AppUtils;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/** Product 3's first step: scan the DLR label (NW-DLR-3001 is product 3's genuine code). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DlrScanStepTest {

    @Test
    public void scannedLabelIsCheckedAndCounts() {
        // Flow.cameraSees draws a QR code of this text on a white card and saves it as the
        // camera's picture.
        Flow.cameraSees("NW-DLR-3001");
        DlrValidateScanActivity step = Screens.open(Screens.next(Flow.startCheck("3")));
        shadowOf(step.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        step.findViewById(R.id.barcode_button_img).performClick();

        // This waits for a dialog that has the close button, which the test closes before reading
        // the next screen.
        assertTrue(TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.close_already_scanned_dialog) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.close_already_scanned_dialog).performClick();

        Intent next = Screens.next(step);
        assertEquals(ProductTypeCyphemeActivity.class.getName(), next.getComponent().getClassName());
        // AppUtils keeps the decoded text, so it must equal what the card holds.
        assertEquals("NW-DLR-3001", AppUtils.getScannedCode());
        StepDetailsResult label = ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(0);
        assertFalse(label.isIncorrectlyAnswered());
        // A genuine label records weight "40" on the first step.
        assertEquals("40", label.getQuestionsArrayResult().getAnswerWeight());
    }
}
