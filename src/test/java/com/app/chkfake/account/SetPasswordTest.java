/*
 * Walks a user who has just signed up by phone through setting a password from Edit profile in
 * Home's drawer. A confirmation dialog opens the verification screen, and a typed code opens the
 * set-password screen. A matching pair of passwords then updates both the stub server and the
 * prefs. Results are passed back so that verification finishes and Home masks the password row.
 */
package com.app.chkfake.account;

import static com.app.chkfake.Screens.prefs;
import static com.app.chkfake.account.Accounts.click;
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

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.SetPasswordActivity;
import com.app.chkfake.activity.VerificationActivity;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Setting a password from Edit profile: the code sent to the phone, then the new password.
 */
@RunWith(RobolectricTestRunner.class)
public class SetPasswordTest extends AccountTestBase {

    @Test
    public void codeFromThePhoneLetsTheUserSetAPassword() {
        Accounts.signUpWithPhone("9000000012");
        // The user id is read right after sign-up so the server's record for this account can be
        // checked at the end.
        String userId = prefs().getString("user_id", "");
        HomeActivity home = open(HomeActivity.class, new Intent());
        Accounts.pickInDrawer(home, R.string.edit_profile);
        // The profile view only appears after the drawer pick, so the test waits for view_pwd to
        // exist before clicking it.
        TestApp.idleUntil(() -> home.findViewById(R.id.view_pwd) != null);
        click(home, R.id.view_pwd);
        Dialog confirm = ShadowDialog.getLatestDialog();
        assertTrue(confirm.findViewById(R.id.ok).performClick());

        ShadowActivity.IntentForResult toVerify = next(home);
        // From this entry point the verification screen is expected to receive setOrChangePwd 1.
        assertEquals(1, toVerify.intent.getIntExtra("setOrChangePwd", 0));
        VerificationActivity verify = open(VerificationActivity.class, toVerify.intent);
        Accounts.typeCode(verify);
        ShadowActivity.IntentForResult toSet = next(verify);
        SetPasswordActivity set = open(SetPasswordActivity.class, toSet.intent);
        type(set, R.id.new_pwd_et, "Mine@1234");
        type(set, R.id.confirm_new_pwd_et, "Mine@1234");
        click(set, R.id.update_btn);

        assertTrue(finishes(set));
        assertEquals(Activity.RESULT_OK, shadowOf(set).getResultCode());
        assertEquals(1, prefs().getInt("prefs_is_password_set", 0));
        assertEquals("Mine@1234", TestApp.server().state().user(userId).get("password").getAsString());
        returnResult(verify, toSet, set);
        assertTrue(finishes(verify));
        returnResult(home, toVerify, verify);
        // Once the result is back, Home shows the password as a fixed row of asterisks rather than
        // the text itself.
        assertTrue(shows(home, "****************"));
    }
}
