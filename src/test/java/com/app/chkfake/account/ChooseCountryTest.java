/*
 * Walks a new guest through the sign-in screen's phone code picker. A US number is typed, United
 * states is picked in the dialog to change the code, and the OTP screen finishes registration once
 * the server's SMS is delivered. Afterwards the stored session must belong to the new user and no
 * longer be a guest.
 */
package com.app.chkfake.account;

import static com.app.chkfake.Screens.prefs;
import static com.app.chkfake.account.Accounts.click;
import static com.app.chkfake.account.Accounts.finishes;
import static com.app.chkfake.account.Accounts.next;
import static com.app.chkfake.account.Accounts.open;
import static com.app.chkfake.account.Accounts.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.DialogFragment;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chkfake.activity.LoginFirstStepScreen;
import com.app.chkfake.activity.OtpVerificationActivity;
import com.app.chkfake.beans.countrybean.CountryResponse;
import com.app.chkfake.fragments.CountryDialogFragment;
import com.traceology.delarue.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * The phone code picker of the sign-in screen, listing the saved active countries.
 */
@RunWith(RobolectricTestRunner.class)
public class ChooseCountryTest extends AccountTestBase {

    @Test
    public void pickedUsCodeSignsInTheUsUserWithTheSmsCode() {
        LoginFirstStepScreen first = open(LoginFirstStepScreen.class, new Intent().putExtra("isHome", true));
        click(first, R.id.enter_num_or_mail_ll);
        type(first, R.id.mobile_or_email_ed, "2025550143");
        // Before any pick, the code field already holds 91, so the later value 1 can only come
        // from the picker.
        assertEquals("91", ((TextView) first.findViewById(R.id.country_code_ed)).getText().toString());
        click(first, R.id.country_code_layout);

        // The dialog fragment is shown through an asynchronous fragment transaction, so without
        // this the tag lookup below would find nothing.
        first.getFragmentManager().executePendingTransactions();
        DialogFragment picker = (DialogFragment) first.getFragmentManager()
                .findFragmentByTag(CountryDialogFragment.class.getSimpleName());
        ListView list = picker.getDialog().findViewById(R.id.country_listview);
        List<String> names = new ArrayList<>();
        int us = -1;
        // Reads every row's country, remembering the index of United states; it stays -1 if that
        // country is not listed.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            names.add(((CountryResponse.ResultEntity) list.getAdapter().getItem(i)).getCountryName());
            if (names.get(i).equals("United states")) {
                us = i;
            }
        }
        // The list holds exactly the active countries that the guest start saved from the stub
        // server, four in its seeded state.
        assertEquals(4, names.size());
        assertTrue(names.toString(), us >= 0);
        // Clicks a freshly built row view for that index, as a tap on the list would.
        list.performItemClick(list.getAdapter().getView(us, null, list), us, us);
        assertEquals("1", ((TextView) first.findViewById(R.id.country_code_ed)).getText().toString());
        click(first, R.id.next);

        ShadowActivity.IntentForResult toOtp = next(first);
        // An unregistered number sends the OTP screen into registration, and the picked country
        // travels with it as its id.
        assertEquals(1, toOtp.intent.getIntExtra("is_registration", 0));
        assertEquals("225", toOtp.intent.getStringExtra("country_id"));
        OtpVerificationActivity otp = open(OtpVerificationActivity.class, toOtp.intent);
        Accounts.receiveSms();
        assertTrue(finishes(otp));
        // Registration replaces the guest session: the new user's id is stored and the guest flag
        // turns to 0.
        assertEquals("1002", prefs().getString("user_id", ""));
        assertEquals("0", prefs().getString("prefs_guest_user", ""));
    }
}
