/*
 * Drives three ways a sign-in can end: a phone and password from Home, a new email confirmed by an
 * SMS code, and a company account that gets a welcome dialog. Each test follows the screens
 * through the intents they start. It checks the stored prefs against the stub server's user
 * record. Where screens were started for result, it hands results back innermost first so the
 * earlier screens can finish.
 */
package com.app.chkfake.account;

import static com.app.chkfake.Screens.prefs;
import static com.app.chkfake.account.Accounts.click;
import static com.app.chkfake.account.Accounts.enterPhoneOrEmail;
import static com.app.chkfake.account.Accounts.finishes;
import static com.app.chkfake.account.Accounts.next;
import static com.app.chkfake.account.Accounts.open;
import static com.app.chkfake.account.Accounts.returnResult;
import static com.app.chkfake.account.Accounts.shows;
import static com.app.chkfake.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.TextView;

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.LoginActivity;
import com.app.chkfake.activity.LoginFirstStepScreen;
import com.app.chkfake.activity.OtpVerificationActivity;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Signing in from Home: the phone or email, then a password or an SMS code, back to Home.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInTest extends AccountTestBase {

    @Test
    public void phoneAndPasswordSignInLeadsBackHomeSignedIn() {
        HomeActivity home = open(HomeActivity.class, new Intent());
        // A guest's first Home asks to sign in.
        ShadowActivity.IntentForResult toLogin = next(home);
        LoginFirstStepScreen first = open(LoginFirstStepScreen.class, toLogin.intent);
        enterPhoneOrEmail(first, "9876543210");

        ShadowActivity.IntentForResult toPassword = next(first);
        // A known phone number leads to the password screen rather than the code screen.
        assertEquals(LoginActivity.class.getName(), toPassword.intent.getComponent().getClassName());
        LoginActivity password = open(LoginActivity.class, toPassword.intent);
        type(password, R.id.password, "Secret@123");
        click(password, R.id.login_btn);

        assertTrue(finishes(password));
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        assertEquals("1001", prefs().getString("user_id", ""));
        // The stored token must equal the token the stub server holds for user 1001, not merely be
        // non-empty.
        assertEquals(TestApp.server().state().user("1001").get("token").getAsString(), prefs().getString("token", ""));
        assertEquals("0", prefs().getString("prefs_guest_user", ""));
        returnResult(first, toPassword, password);
        assertTrue(finishes(first));
        // Home gets the login result before its drawer is opened, and the drawer is then expected
        // to greet the user by name and offer logout.
        returnResult(home, toLogin, first);
        Accounts.openDrawer(home);
        assertTrue(shows(home, home.getString(R.string.hello) + " Asha Rao"));
        assertTrue(shows(home, home.getString(R.string.logout)));
    }

    @Test
    public void newUserSignsUpByEmailWithTheSmsCode() {
        // The guest id is read first because the email sign-up is expected to keep that same user
        // id rather than switch to another one.
        String guestId = prefs().getString("user_id", "");
        LoginFirstStepScreen first = open(LoginFirstStepScreen.class, new Intent().putExtra("isHome", true));
        enterPhoneOrEmail(first, "mira@example.com");

        ShadowActivity.IntentForResult toOtp = next(first);
        // This email is sent to the code screen with is_registration 4, unlike the 2 of the
        // forgot-password flow.
        assertEquals(4, toOtp.intent.getIntExtra("is_registration", 0));
        OtpVerificationActivity otp = open(OtpVerificationActivity.class, toOtp.intent);
        // No code is typed; receiving the SMS alone is expected to complete the sign-up and finish
        // the screen.
        Accounts.receiveSms();

        assertTrue(finishes(otp));
        assertEquals(Activity.RESULT_OK, shadowOf(otp).getResultCode());
        assertEquals(guestId, prefs().getString("user_id", ""));
        assertEquals("0", prefs().getString("prefs_guest_user", ""));
        assertEquals("mira@example.com", prefs().getString("prefs_email", ""));
        // The guest's server record now carries the email, and it holds the same token the app
        // stored.
        JsonObject user = TestApp.server().state().user(guestId);
        assertEquals("mira@example.com", user.get("email_id").getAsString());
        assertEquals(user.get("token").getAsString(), prefs().getString("token", ""));
    }

    @Test
    public void companyUserIsWelcomedAndHomeIsSyncedAgain() {
        LoginActivity password = Accounts.passwordScreen("ravi@northwind.example");
        type(password, R.id.password, "Staff@123");
        click(password, R.id.login_btn);

        // The welcome dialog appears after the login reply, so the test waits for a dialog that
        // has a name_tv view rather than for any dialog.
        assertTrue(TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null
                && ShadowDialog.getLatestDialog().findViewById(R.id.name_tv) != null));
        Dialog welcome = ShadowDialog.getLatestDialog();
        assertEquals(password.getString(R.string.welcome) + " Ravi Kumar",
                ((TextView) welcome.findViewById(R.id.name_tv)).getText().toString());
        // The company id for the user group is already stored while the welcome dialog is still
        // showing.
        assertEquals(106, prefs().getInt("company_id_for_user_group", 0));
        // The password screen is expected to finish with RESULT_OK only after OK is pressed.
        assertTrue(welcome.findViewById(R.id.ok_btn).performClick());

        assertTrue(finishes(password));
        assertEquals(Activity.RESULT_OK, shadowOf(password).getResultCode());
        assertEquals("1003", prefs().getString("user_id", ""));
    }
}
