/*
 * Drives product 2's anti-counterfeit step through the real flow. A check is started from the
 * product screen, the step screen is opened from the intent Start check fired, both code fields
 * get the same text, and the next screen is read back. Outcomes are read from the first entry of
 * the step list held by the ApplicationController singleton, which the step screen updates. One
 * test also makes sure that a tap on Next while the code is being checked starts only one screen.
 */
package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.ProductCounterfeitActivity;
import com.app.chkfake.activity.ProductScanActivity;
import com.app.chkfake.beans.stepdetailsbean.StepDetailsResult;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * Product 2's first step: the anti-counterfeit code under the scratch panel, typed twice
 * (AMX7Q2KD is product 2's code).
 */
@RunWith(RobolectricTestRunner.class)
public class CounterfeitStepTest {

    private static ProductCounterfeitActivity typeTwice(String code) {
        // Flow.startCheck returns the product screen once it has started something; Screens.next
        // gives that intent, and Screens.open turns it into the step screen.
        ProductCounterfeitActivity step = Screens.open(Screens.next(Flow.startCheck("2")));
        ((EditText) step.findViewById(R.id.enter_anti_code_ed)).setText(code);
        ((EditText) step.findViewById(R.id.re_enter_anti_code_ed)).setText(code);
        // Both fields always hold the same text, so only whether the code belongs to the product
        // can decide the outcome.
        return step;
    }

    private static StepDetailsResult firstStep() {
        // Index 0 is the anti-counterfeit step, since it is the product's first.
        return ApplicationController.getInstance().getStepDetails().getStepDetailsResult().get(0);
    }

    @Test
    public void matchingCodeTypedTwiceIsCheckedAndCounts() {
        ProductCounterfeitActivity step = typeTwice("AMX7Q2KD");

        Intent next = Screens.next(step);
        assertEquals(ProductScanActivity.class.getName(), next.getComponent().getClassName());
        // "5" is the next step's question type; NavigateToStepTest maps type 5 to
        // ProductScanActivity too.
        assertEquals("5", next.getStringExtra("extra_screen_type"));
        assertFalse(firstStep().isIncorrectlyAnswered());
        // A matching code records weight "50", while a wrong one records "0".
        assertEquals("50", firstStep().getQuestionsArrayResult().getAnswerWeight());
    }

    /** Next tapped while the typed code is being checked: the next step opens once. */
    @Test
    public void nextWhileCheckingOpensTheNextStepOnce() {
        ProductCounterfeitActivity step = typeTwice("AMX7Q2KD");
        // This tap starts the check, and Screens.next below takes the one screen it opens.
        Screens.tap(step, R.id.counterfeit_next_tv);

        Screens.next(step);
        // With that intent already taken, idling for up to 1000 ms must turn up no other started
        // screen; a second start would mean Next acted twice.
        assertFalse(TestApp.idleUntil(1_000, () -> shadowOf(step).peekNextStartedActivity() != null));
    }

    @Test
    public void codeNotOfTheProductIsIncorrectWithNoWeight() {
        // This differs from product 2's code only in its last character.
        ProductCounterfeitActivity step = typeTwice("AMX7Q2KX");

        Screens.next(step);
        assertTrue(firstStep().isIncorrectlyAnswered());
        assertEquals("0", firstStep().getQuestionsArrayResult().getAnswerWeight());
    }
}
