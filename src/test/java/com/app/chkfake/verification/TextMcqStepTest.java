/*
 * Opens product 4's text-question step from its Start check intent and taps an option or the zoom
 * button. It then checks the answer recorded on the shared step bean and the next intent the step
 * started.
 */
package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.FullscreenVideoActivity;
import com.app.chkfake.activity.ProductScanActivity;
import com.app.chkfake.activity.ProductTextMcqVerificationActivity;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Product 4's first step: a text question about the shoe's tongue. */
@RunWith(RobolectricTestRunner.class)
public class TextMcqStepTest {

    /**
     * Reads the shared singleton on each call, so it shows what the step screen stored.
     */
    private static StepDetailsResult firstStep() {
        return ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(0);
    }

    @Test
    public void tapAnswerRecordsItAndOpensNextStep() {
        ProductTextMcqVerificationActivity step = Screens.open(Screens.next(Flow.startCheck("4")));
        ViewGroup options = step.findViewById(R.id.verification_mcq_table_layout);
        // The first option of the first row is the correct answer, recorded as id 4011.
        options.getChildAt(0).findViewById(R.id.option_one_tv).performClick();

        Intent next = Screens.next(step);
        assertEquals(ProductScanActivity.class.getName(), next.getComponent().getClassName());
        // Answering moves on to the scan step at position 1.
        assertEquals(1, next.getIntExtra("extra_int_step_position_key", -1));
        assertEquals("4011", firstStep().getQuestionsArrayResult().getAnswerId());
        assertFalse(firstStep().isIncorrectlyAnswered());
    }

    /** A question shown as a video offers it full screen. */
    @Test
    public void videoQuestionOpensFullScreen() {
        Intent first = Screens.next(Flow.startCheck("4"));
        String video = TestApp.server().hostUrl() + "/media/steps/401.mp4";
        // The video path is set on the step bean before the screen opens, so the screen shows a
        // video question.
        firstStep().setQuestionImagePath(video);
        ProductTextMcqVerificationActivity step = Screens.open(first);
        // The zoom button is visible for a video question.
        assertEquals(View.VISIBLE, step.findViewById(R.id.zoomBtn).getVisibility());
        step.findViewById(R.id.zoomBtn).performClick();

        Intent full = Screens.next(step);
        assertEquals(FullscreenVideoActivity.class.getName(), full.getComponent().getClassName());
        // The player receives the same video URL under imageUri.
        assertEquals(video, full.getStringExtra("imageUri"));
        Activity player = Screens.open(full);
        assertFalse(player.isFinishing());
    }
}
