package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;
import android.widget.TableRow;

import com.app.chkfake.activity.EducationalResultScreen;
import com.app.chkfake.activity.ProductImageMcqVerificationActivity;
import com.app.chkfake.ApplicationController;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageMcqStepTest {

    /** Product 5's only step: tapping the expected label records it as correct and opens the result. */
    @Test
    public void tapAnswerImageRecordsAnswerAndOpensResult() {
        ProductImageMcqVerificationActivity step = Flow.open(Flow.next(Flow.startCheck("5")));

        ViewGroup table = step.findViewById(R.id.verification_mcq_table_layout);
        ((TableRow) table.getChildAt(0)).getChildAt(0).findViewById(R.id.image_one_img).performClick();

        assertEquals(EducationalResultScreen.class.getName(), Flow.next(step).getComponent().getClassName());
        assertEquals("5011", ApplicationController.getInstance().getStepsCalculation().getAnswerList().get(0)
                .getQuestionsArrayResult().getAnswerId());
    }
}
