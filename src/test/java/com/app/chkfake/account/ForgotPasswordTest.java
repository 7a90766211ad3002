/*
 * Drives the forgot-password path across three screens under Robolectric. The password screen
 * opens the code screen, a received SMS opens the reset screen, and a matching new password signs
 * the user in. Each screen is opened from the intent its predecessor started. Results are then
 * handed back in reverse order so the earlier screens can finish with RESULT_OK.
 */
package com.app.chkfake.account;

import static com.app.chkfake.Screens.prefs;
import static com.app.chkfake.account.Accounts.click;
import static com.app.chkfake.account.Accounts.finishes;
import static com.app.chkfake.account.Accounts.next;
import static com.app.chkfake.account.Accounts.open;
import static com.app.chkfake.account.Accounts.returnResult;
import static com.app.chkfake.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.LoginActivity;
import com.app.chkfake.activity.OtpVerificationActivity;
import com.app.chkfake.activity.ResetPasswordActivity;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Forgot password on the password screen: the SMS code, a new password, signed in.
 */
@RunWith(RobolectricTestRunner.class)
public class ForgotPasswordTest extends AccountTestBase {

    @Test
    public void smsCodeAndNewPasswordSignTheUserIn() {
        LoginActivity password = Accounts.passwordScreen("9876543210");
        click(password, R.id.forget_password);

        ShadowActivity.IntentForResult toOtp = next(password);
        // The code screen is told which flow it serves through is_registration; this test expects
        // 2 here, while the email sign-up test expects 4.
        assertEquals(2, toOtp.intent.getIntExtra("is_registration", 0));
        OtpVerificationActivity otp = open(OtpVerificationActivity.class, toOtp.intent);
        // The sent code is read before receiveSms so it can be compared with the otp extra that
        // the reset screen receives.
        String code = Accounts.sentCode();
        Accounts.receiveSms();
        ShadowActivity.IntentForResult toReset = next(otp);
        assertEquals(code, toReset.intent.getStringExtra("otp"));
        ResetPasswordActivity reset = open(ResetPasswordActivity.class, toReset.intent);
        type(reset, R.id.password, "Secret@123");
        type(reset, R.id.new_password, "Secret@123");
        click(reset, R.id.register_btn);

        assertTrue(finishes(reset));
        assertEquals(Activity.RESULT_OK, shadowOf(reset).getResultCode());
        assertEquals("1001", prefs().getString("user_id", ""));
        assertEquals("0", prefs().getString("prefs_guest_user", ""));
        assertEquals(TestApp.server().state().user("1001").get("token").getAsString(), prefs().getString("token", ""));
        // Results are returned innermost first: from the reset screen to the code screen, then
        // from the code screen to the password screen. Each receiver is expected to finish once it
        // has its child's result.
        returnResult(otp, toReset, reset);
        assertTrue(finishes(otp));
        returnResult(password, toOtp, otp);
        assertTrue(finishes(password));
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
    }
}
