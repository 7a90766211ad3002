/*
 * Exercises the scan step through Robolectric. Flow sets the code the camera will show, and the
 * step starts the scanner for a result. The test opens that intent itself, waits for the scanner
 * to finish and hands its result back with receiveResult, because Robolectric neither launches
 * started activities nor routes their results. Outcomes are read from the shared step beans, the
 * stored scanned code and the next intent a screen started. Native graphics mode runs real bitmap
 * drawing instead of no-op shadows.
 */
package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DialogFragment;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.EducationalResultScreen;
import com.app.chkfake.activity.ProductScanActivity;
import com.app.chkfake.activity.ProductTextMcqVerificationActivity;
import com.app.chkfake.activity.SimpleScannerActivity;
import com.app.chkfake.activity.ZoomCamera;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.app.chkfake.fragments.ReportOptionsDialog;
import com.app.chkfake.utils.AppUtils;
import com.traceology.delarue.R;

import me.dm7.barcodescanner.core.BarcodeScannerView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Product 1's first step: scan the QR code under the flap (NW-PCM-0001 is a genuine code). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScanStepTest {

    /**
     * Reads through the shared singleton on each call, so it reflects what the step screen wrote
     * after the scan.
     */
    private static StepDetailsResult firstStep() {
        return ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(0);
    }

    @Test
    public void scannedGenuineCodeIsCheckedAndCounts() {
        // The camera's code is set before any screen opens.
        Flow.cameraSees("NW-PCM-0001");
        ProductScanActivity step = Screens.open(Screens.next(Flow.startCheck("1")));
        // The barcode button starts the scanner for a result.
        step.findViewById(R.id.barcode_button_img).performClick();

        ShadowActivity.IntentForResult scan = shadowOf(step).getNextStartedActivityForResult();
        assertEquals(SimpleScannerActivity.class.getName(), scan.intent.getComponent().getClassName());
        Activity scanner = Screens.open(scan.intent);
        // The scanner finishes itself once it has read a code; waiting on isFinishing makes sure
        // its result is set.
        assertTrue(TestApp.idleUntil(scanner::isFinishing));
        // Passes the scanner's result code and intent into the step's onActivityResult, the
        // hand-off the framework would make on a device.
        shadowOf(step).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        // The outcome of checking the code appears in a dialog; closing it lets the step move on.
        assertTrue(TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.close_already_scanned_dialog) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.close_already_scanned_dialog).performClick();
        Intent next = Screens.next(step);
        assertEquals(ProductTextMcqVerificationActivity.class.getName(), next.getComponent().getClassName());
        // The read code is kept in AppUtils.
        assertEquals("NW-PCM-0001", AppUtils.getScannedCode());
        assertFalse(firstStep().isIncorrectlyAnswered());
        // A genuine code gives step 0 its answer weight of 40.
        assertEquals("40", firstStep().getQuestionsArrayResult().getAnswerWeight());
    }

    /** A code known as fake on the step that decides the check ends it: every step wrong, the result shown. */
    @Test
    public void fakeCodeOnPrimeStepEndsTheCheck() {
        // This code is known as fake, so the same scan now ends the check.
        Flow.cameraSees("NW-PCM-9999");
        ProductScanActivity step = Screens.open(Screens.next(Flow.startCheck("1")));
        step.findViewById(R.id.barcode_button_img).performClick();
        ShadowActivity.IntentForResult scan = shadowOf(step).getNextStartedActivityForResult();
        Activity scanner = Screens.open(scan.intent);
        assertTrue(TestApp.idleUntil(scanner::isFinishing));
        shadowOf(step).receiveResult(scan.intent, shadowOf(scanner).getResultCode(), shadowOf(scanner).getResultIntent());

        assertTrue(TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.close_already_scanned_dialog) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.close_already_scanned_dialog).performClick();
        Intent next = Screens.next(step);
        assertEquals(EducationalResultScreen.class.getName(), next.getComponent().getClassName());
        // All four of product 1's steps are marked wrong, not only the one scanned.
        assertEquals(4, AppUtils.countIncorrectSteps());
    }

    /** Product 2's "scan or type" step: the serial typed twice is checked like a scanned one. */
    @Test
    public void typedCodeOnScanOrTypeStep() {
        // Step index 1 of product 2 is its scan-or-type step, opened straight from its intent.
        ProductScanActivity step = Screens.open(Flow.stepIntent(Flow.startCheck("2"), 1));
        // The typed-code fields are visible on this step.
        assertEquals(View.VISIBLE, step.findViewById(R.id.code_layout).getVisibility());
        ((EditText) step.findViewById(R.id.enter_code)).setText("NW-AMX-0001");
        ((EditText) step.findViewById(R.id.reenter_code)).setText("NW-AMX-0001");

        // No button is pressed: filling both fields with the same code is enough to start the
        // check and raise its dialog.
        assertTrue(TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.close_already_scanned_dialog) != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.close_already_scanned_dialog).performClick();
        // The next screen is the result, so this step is the last of product 2.
        assertEquals(EducationalResultScreen.class.getName(), Screens.next(step).getComponent().getClassName());
        StepDetailsResult typed = ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(1);
        assertFalse(typed.isIncorrectlyAnswered());
        // A typed genuine code gets this step's weight of 30, as a scanned one would.
        assertEquals("30", typed.getQuestionsArrayResult().getAnswerWeight());
    }

    /** Next without a code asks why; the reason becomes the step's skip answer. */
    @Test
    public void skipWithReason() {
        ProductScanActivity step = Screens.open(Screens.next(Flow.startCheck("1")));
        // Next with no code opens the skip-reason options instead of moving on.
        step.findViewById(R.id.next_tv).performClick();
        // Fragment commits run asynchronously; executing the pending transactions makes the dialog
        // findable by its tag now.
        step.getFragmentManager().executePendingTransactions();
        DialogFragment options = (DialogFragment) step.getFragmentManager()
                .findFragmentByTag(ReportOptionsDialog.class.getSimpleName());
        // Check-later is the reason chosen here.
        options.getDialog().findViewById(R.id.check_later).performClick();

        // After the reason is chosen, the step moves on to position 1.
        assertEquals(1, Screens.next(step).getIntExtra("extra_int_step_position_key", -1));
        assertTrue(firstStep().isSkipped());
        // The chosen reason is stored as the step's skip id.
        assertEquals("2", firstStep().getQuestionsArrayResult().getAnswerSkippedId());
    }

    /** The scanner's torch button switches the camera's flash on. */
    @Test
    public void scannerTorchSwitchesFlash() {
        // A device location is set before the scanner opens, as in the other flows that start it.
        Flow.device(28.6139, 77.2090);
        // The scanner is opened on its own, outside any check.
        Activity scanner = Screens.open(new Intent(RuntimeEnvironment.getApplication(), SimpleScannerActivity.class));
        scanner.findViewById(R.id.show_torch_iv).performClick();

        // Searches the whole decor view because the scanner view is found by type, not by id.
        assertTrue(find(scanner.getWindow().getDecorView()).getFlash());
    }

    /**
     * Searches depth-first in child order and returns the first match, or null when the tree holds
     * none, in which case the caller's getFlash throws.
     */
    private static BarcodeScannerView find(View view) {
        if (view instanceof BarcodeScannerView) {
            return (BarcodeScannerView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                BarcodeScannerView found = find(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** The magnifier opens the zoom camera. */
    @Test
    public void magnifierOpensZoomCamera() {
        ProductScanActivity step = Screens.open(Screens.next(Flow.startCheck("1")));
        // The camera button opens the zoom camera.
        step.findViewById(R.id.cameraButton).performClick();

        Intent zoom = Screens.next(step);
        assertEquals(ZoomCamera.class.getName(), zoom.getComponent().getClassName());
        // The zoom camera must stay open after its lifecycle setup, not finish at once.
        assertFalse(Screens.open(zoom).isFinishing());
    }
}
