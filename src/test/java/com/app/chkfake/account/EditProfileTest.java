/*
 * Edits a freshly signed-up user's profile in Home and saves it. Each field is changed through its
 * own widget: a text field, the gender dialog, the date picker, the region screen opened for a
 * result, and the email code screen. The save is then checked twice, in the stub server's user
 * record and in the app's preferences.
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

import android.app.DatePickerDialog;
import android.app.DialogFragment;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.ListView;

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.SelectCountryActivity;
import com.app.chkfake.activity.VerificationActivity;
import com.app.chkfake.beans.countrybean.CountryResponse;
import com.app.chkfake.fragments.GenderDialogFragment;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Edit profile in Home: name, gender, birth date, region, an email verified by its code, saved.
 */
@RunWith(RobolectricTestRunner.class)
public class EditProfileTest extends AccountTestBase {

    @Test
    public void editedProfileWithVerifiedEmailIsSaved() {
        // A real phone sign-up gives a user to edit; the id is kept to look that user up on the
        // server at the end.
        Accounts.signUpWithPhone("9000000011");
        String userId = prefs().getString("user_id", "");
        HomeActivity home = open(HomeActivity.class, new Intent());
        Accounts.pickInDrawer(home, R.string.edit_profile);
        // The edit profile page comes up after the drawer closes, so the test waits for its name
        // field before typing.
        TestApp.idleUntil(() -> home.findViewById(R.id.edit_prof_name) != null);

        type(home, R.id.edit_prof_name, "Nia Shah");
        click(home, R.id.view_gender);
        // The gender dialog, like the phone code picker, appears only once the pending fragment
        // transaction runs.
        home.getFragmentManager().executePendingTransactions();
        DialogFragment gender = (DialogFragment) home.getFragmentManager()
                .findFragmentByTag(GenderDialogFragment.class.getSimpleName());
        assertTrue(gender.getDialog().findViewById(R.id.gender_female_tv).performClick());
        click(home, R.id.view_dob);
        // The birth date field opens a plain dialog rather than a fragment, so it is taken as the
        // newest dialog shown.
        DatePickerDialog dob = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months count from zero: month 5 is June, which the save turns into
        // 1995-06-09.
        dob.updateDate(1995, 5, 9);
        assertTrue(dob.getButton(DialogInterface.BUTTON_POSITIVE).performClick());

        click(home, R.id.view_region);
        ShadowActivity.IntentForResult toRegion = next(home);
        SelectCountryActivity region = open(SelectCountryActivity.class, toRegion.intent);
        ListView list = region.findViewById(R.id.select_country_listview);
        // Picking Singapore finishes the region screen with its result; the later asserts expect
        // that pick to arrive as country id 192.
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            if (((CountryResponse.ResultEntity) list.getAdapter().getItem(i)).getCountryName().equals("Singapore")) {
                list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
            }
        }
        assertTrue(region.isFinishing());
        // The result of a screen started for a result does not reach Home by itself here, so it is
        // handed back explicitly.
        returnResult(home, toRegion, region);

        type(home, R.id.edit_prof_email, "nia@example.com");
        click(home, R.id.verify_email_tv);
        ShadowActivity.IntentForResult toVerify = next(home);
        VerificationActivity verify = open(VerificationActivity.class, toVerify.intent);
        // Types the code the server last sent, for the email just entered.
        Accounts.typeCode(verify);
        assertTrue(finishes(verify));
        returnResult(home, toVerify, verify);
        // The verified flag is set in the preferences before saving.
        assertEquals(1, prefs().getInt("prefs_is_email_verified", 0));

        click(home, R.id.save_btn);
        // The confirmation message appears only after the server has answered the save, so the
        // server state below is already updated.
        assertTrue(shows(home, home.getString(R.string.profile_updated)));
        JsonObject user = TestApp.server().state().user(userId);
        assertEquals("Nia Shah", user.get("user_name").getAsString());
        assertEquals("Female", user.get("gender").getAsString());
        assertEquals("1995-06-09", user.get("dob").getAsString());
        assertEquals("192", user.get("country_id").getAsString());
        assertEquals("nia@example.com", user.get("email_id").getAsString());
        assertEquals("Nia Shah", prefs().getString("prefs_name", ""));
        assertEquals("Female", prefs().getString("prefs_gender", ""));
        assertEquals("1995-06-09", prefs().getString("prefs_dob", ""));
        assertEquals("192", prefs().getString("prefs_region_country_id", ""));
        assertEquals("nia@example.com", prefs().getString("prefs_email", ""));
    }
}
