package com.app.chkfake.verification;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.activity.ProductScanActivity;
import com.app.chkfake.utils.AppUtils;
import com.google.gson.JsonObject;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartCheckTest {

    /** Start check on product 1 starts a verification on the server and opens its first step, the scan. */
    @Test
    public void startCheckOpensFirstStep() {
        ProductDetailActivity screen = Flow.startCheck("1");

        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(ProductScanActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(0, next.getIntExtra("extra_int_step_position_key", -1));
        List<JsonObject> verifications = TestApp.server().state().verifications();
        JsonObject last = verifications.get(verifications.size() - 1);
        assertEquals("1", last.get("product_id").getAsString());
        assertEquals(last.get("verification_result_id").getAsString(), AppUtils.getSessionToken());
    }
}
