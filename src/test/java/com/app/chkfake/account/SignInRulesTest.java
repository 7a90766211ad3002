/*
 * Checks what the sign-in screens refuse and how they show the server's refusals. Most tests start
 * from firstStep(), and enterPhoneOrEmail submits an entry. Either next() or
 * peekNextStartedActivity then shows whether a following screen was started. Local refusals are
 * read as EditText errors, and server messages are checked through shows().
 */
package com.app.chkfake.account;

import static com.app.chkfake.account.Accounts.click;
import static com.app.chkfake.account.Accounts.enterPhoneOrEmail;
import static com.app.chkfake.account.Accounts.next;
import static com.app.chkfake.account.Accounts.open;
import static com.app.chkfake.account.Accounts.shows;
import static com.app.chkfake.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.EditText;

import com.app.chkfake.activity.LoginActivity;
import com.app.chkfake.activity.LoginFirstStepScreen;
import com.app.chkfake.activity.OtpVerificationActivity;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the sign-in screens refuse and the server's refusals they show.
 */
@RunWith(RobolectricTestRunner.class)
public class SignInRulesTest extends AccountTestBase {

    /**
     * Opens the first sign-in step with isHome set, the same way the other account tests open it.
     */
    private static LoginFirstStepScreen firstStep() {
        return open(LoginFirstStepScreen.class, new Intent().putExtra("isHome", true));
    }

    @Test
    public void passwordIsCheckedBeforeSendingAndAWrongOneIsShown() {
        LoginActivity password = Accounts.passwordScreen("9876543210");
        EditText field = password.findViewById(R.id.password);
        // An empty password is refused locally with a field error, and a five-character one gets
        // the minimum-length message instead.
        click(password, R.id.login_btn);
        assertNotNull(field.getError());
        type(password, R.id.password, "Sec12");
        click(password, R.id.login_btn);
        assertEquals(password.getString(R.string.password_min_required), String.valueOf(field.getError()));

        // A well-formed but wrong password passes the local check. The field error clears, the
        // server's incorrect-password message is shown, and the screen stays open.
        type(password, R.id.password, "Secret@999");
        click(password, R.id.login_btn);
        assertNull(field.getError());
        assertTrue(shows(password, password.getString(R.string.incorrect_password)));
        assertFalse(password.isFinishing());
    }

    @Test
    public void wrongSmsCodeIsShownAndCleared() {
        LoginFirstStepScreen first = firstStep();
        enterPhoneOrEmail(first, "kofi@example.com");
        OtpVerificationActivity otp = open(OtpVerificationActivity.class, next(first).intent);
        // Picks a code that cannot match: 1111, unless the sent code is 1111, in which case 2222.
        String wrong = Accounts.sentCode().equals("1111") ? "2222" : "1111";
        for (int id : new int[]{R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4}) {
            // Each box gets the first character of the wrong code. No button is clicked, so
            // filling the four digit boxes is what has to trigger the check.
            type(otp, id, wrong.substring(0, 1));
        }

        assertTrue(shows(otp, otp.getString(R.string.incorrect_otp)));
        // After a wrong code, the first digit box is emptied.
        assertEquals("", ((EditText) otp.findViewById(R.id.digit1)).getText().toString());
        assertFalse(otp.isFinishing());
    }

    @Test
    public void phoneNumberTooShortIsRefusedAndALeadingZeroDropped() {
        LoginFirstStepScreen first = firstStep();
        // Seven digits are too few, so the field shows the combined phone-or-email error.
        enterPhoneOrEmail(first, "9876543");
        EditText field = first.findViewById(R.id.mobile_or_email_ed);
        assertEquals("Please enter a valid mobile number or email", String.valueOf(field.getError()));

        // With eleven digits starting with 0, the zero is dropped both from the extra passed to
        // LoginActivity and from the field itself.
        type(first, R.id.mobile_or_email_ed, "09876543210");
        click(first, R.id.next);
        ShadowActivity.IntentForResult toPassword = next(first);
        assertEquals(LoginActivity.class.getName(), toPassword.intent.getComponent().getClassName());
        assertEquals("9876543210", toPassword.intent.getStringExtra("mobile_no_or_email"));
        assertEquals("9876543210", field.getText().toString());
    }

    @Test
    public void countryTheServerRefusesShowsIts409Message() {
        TelephonyManager phone = (TelephonyManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.TELEPHONY_SERVICE);
        // The network country is set to br, so the server refuses this number (a 409, going by the
        // test name). The screen shows its message and starts nothing.
        shadowOf(phone).setNetworkCountryIso("br");
        LoginFirstStepScreen first = firstStep();
        enterPhoneOrEmail(first, "11987654321");

        assertTrue(shows(first, "This country is not supported"));
        assertNull(shadowOf(first).peekNextStartedActivity());
    }
}
