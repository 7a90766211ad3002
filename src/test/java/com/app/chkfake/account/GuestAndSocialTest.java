/*
 * Covers the sign-in screen's two exits that need no account, and each test opens
 * LoginFirstStepScreen with isHome set. Continuing as a guest must record the accepted terms
 * version on the server and leave the stored guest identity unchanged. The social buttons must
 * only show a toast and leave the screen open.
 */
package com.app.chkfake.account;

import static com.app.chkfake.Screens.prefs;
import static com.app.chkfake.account.Accounts.click;
import static com.app.chkfake.account.Accounts.finishes;
import static com.app.chkfake.account.Accounts.open;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.LoginFirstStepScreen;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The other ways out of the sign-in screen: on as a guest, and the social buttons this build
 * switches off.
 */
@RunWith(RobolectricTestRunner.class)
public class GuestAndSocialTest extends AccountTestBase {

    @Test
    public void continueAsGuestAcceptsTheTermsAndKeepsTheGuestSession() {
        String guestId = prefs().getString("user_id", "");
        LoginFirstStepScreen first = open(LoginFirstStepScreen.class, new Intent().putExtra("isHome", true));
        // Waits until the terms version has been fetched and stored as version_id, so the guest
        // click has a version to accept; the server then records 3 as this guest's tnc_version.
        TestApp.idleUntil(() -> !prefs().getString("version_id", "").isEmpty());
        click(first, R.id.guest_user_tv);

        assertTrue(finishes(first));
        assertEquals("3", TestApp.server().state().user(guestId).get("tnc_version").getAsString());
        assertEquals(guestId, prefs().getString("user_id", ""));
        assertEquals("1", prefs().getString("prefs_guest_user", ""));
    }

    @Test
    public void socialButtonsOnlyToastThatTheyAreOff() {
        LoginFirstStepScreen first = open(LoginFirstStepScreen.class, new Intent().putExtra("isHome", true));
        // The social layout is invisible, yet its buttons still respond to clicks made directly
        // through click(), which is how the test reaches the toasts.
        assertEquals(View.INVISIBLE, first.findViewById(R.id.social_login_rel_layout).getVisibility());
        click(first, R.id.fb);
        assertEquals("flavor is northwind so fb login is disabled", ShadowToast.getTextOfLatestToast());
        click(first, R.id.g_plus);
        assertEquals("flavor is northwind so gplus login is disabled", ShadowToast.getTextOfLatestToast());
        assertFalse(first.isFinishing());
    }
}
