/*
 * Tests Home's drawer, its back key and session expiry. Most tests open Home through
 * Session.home() after Session.asha() or Session.guest(). newGuest waits for the replacement guest
 * session and checks it against the stub server. followExpiries feeds expiry intents back to the
 * running Home. assertLoginOpened checks that sign-in was started for result with code 1990.
 * Session.end() runs after each test.
 */
package com.app.chkfake.home;

import static com.app.chkfake.Screens.prefs;
import static com.app.chkfake.home.Session.app;
import static com.app.chkfake.home.Session.drawer;
import static com.app.chkfake.home.Session.shown;
import static com.app.chkfake.home.Session.snackbarAction;
import static com.app.chkfake.home.Session.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.LoginFirstStepScreen;
import com.app.chkfake.activity.WebViewActivity;
import com.app.chkfake.customUi.LoadingDialog;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 10 and 39-42 from Home's drawer and back key, the session expiry, and which drawer items
 * a guest may open.
 */
@RunWith(RobolectricTestRunner.class)
public class DrawerTest {

    @After
    public void dropRequestsUnderWay() {
        Session.end();
    }

    /**
     * Waits for the new guest session a logout or a session expiry starts, and returns its user.
     */
    private static JsonObject newGuest() {
        // Waits for the guest flag and a non-empty user id together. It then checks on the stub
        // server that this user is a guest and that the stored token is its token.
        TestApp.idleUntil(() -> "1".equals(prefs().getString("prefs_guest_user", "")) && !prefs().getString("user_id", "").isEmpty());
        JsonObject guest = TestApp.server().state().user(prefs().getString("user_id", ""));
        assertTrue(guest.get("guest").getAsBoolean());
        assertEquals(guest.get("token").getAsString(), prefs().getString("token", ""));
        return guest;
    }

    /**
     * Takes what Home has opened so far, giving a session expiry back to Home (it is on top).
     */
    private static void followExpiries(ActivityController<HomeActivity> home) {
        // Drains every intent Home has started. Only those marked isSessionExpire are delivered
        // back through newIntent, and the rest are dropped.
        for (Intent next; (next = shadowOf(home.get()).getNextStartedActivity()) != null; ) {
            if (next.getBooleanExtra("isSessionExpire", false)) {
                home.newIntent(next);
            }
        }
    }

    private static void assertLoginOpened(HomeActivity home) {
        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginFirstStepScreen.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1990, login.requestCode);
    }

    @Test
    public void logoutClearsTheStoresButTheLanguageAndStartsANewGuestSession() {
        TestApp.server();
        Session.asha();
        // The language is stored before Home opens so the test can show that logout keeps it.
        prefs().edit().putString("prefs_selected_app_language", "en").commit();
        HomeActivity home = Session.home();
        // The HomeFragment shown now is kept so the test can tell when Home has replaced it after
        // the logout.
        Fragment before = shown(home, "HomeFragment");

        drawer(home, R.string.logout);

        assertNotEquals("1001", newGuest().get("user_id").getAsString());
        // The last LoadingDialog shown is taken as the logout's progress. The test waits for it to
        // close and for a different HomeFragment to appear.
        Dialog progress = ShadowDialog.getShownDialogs().stream().filter(d -> d instanceof LoadingDialog)
                .reduce((first, last) -> last).get();
        assertTrue(TestApp.idleUntil(() -> !progress.isShowing() && shown(home, "HomeFragment") != before));
        // Of the stored values, the language survives the logout, launchType is set to 1, and
        // prefs_name is removed.
        assertEquals("en", prefs().getString("prefs_selected_app_language", ""));
        assertEquals(1, prefs().getInt("launchType", 0));
        assertFalse(prefs().contains("prefs_name"));
        // The success snackbar's action leads to the sign-in screen.
        snackbarAction(home, home.getString(R.string.success_logout)).performClick();
        assertLoginOpened(home);
    }

    @Test
    public void aWrongTokenEndsTheSessionAsALogoutDoesAndHomeStartsAGuestSession() {
        TestApp.server();
        Session.asha();
        // A token the server does not know ends the session as soon as Home calls the server. The
        // language is stored too so the test can show it survives, just as it does on logout.
        prefs().edit().putString("token", "wrong").putString("prefs_selected_app_language", "en").commit();
        HomeActivity home = Session.home();
        Intent[] next = new Intent[1];
        TestApp.idleUntil(() -> (next[0] = shadowOf(home).getNextStartedActivity()) != null);

        assertEquals(HomeActivity.class.getName(), next[0].getComponent().getClassName());
        assertTrue(next[0].getBooleanExtra("isSessionExpire", false));
        // The expiry restarts Home as a new task over a cleared task, with isSessionExpire set,
        // and the user id is cleared.
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        assertTrue((next[0].getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        assertEquals("", prefs().getString("user_id", ""));
        assertEquals("en", prefs().getString("prefs_selected_app_language", ""));
        assertEquals(1, prefs().getInt("launchType", 0));

        ActivityController<HomeActivity> controller = Robolectric.buildActivity(HomeActivity.class, next[0]).setup();
        HomeActivity again = controller.get();
        View login = snackbarAction(again, again.getString(R.string.session_expire));
        // followExpiries hands any further expiry to this same Home before the login action is
        // clicked.
        followExpiries(controller);
        login.performClick();
        assertLoginOpened(again);

        // The new Home registers its device before its guest session has come back; that 401
        // ends the session once more and brings Home the expiry again, as a device would.
        long settled = System.currentTimeMillis() + 3000;
        // Keeps idling for about three seconds and hands each new expiry to Home, so the repeated
        // expiries settle before the new guest is checked.
        TestApp.idleUntil(() -> {
            followExpiries(controller);
            return System.currentTimeMillis() > settled;
        });
        assertNotEquals("1001", newGuest().get("user_id").getAsString());
    }

    @Test
    public void aChosenLanguageIsSavedHereAndOnTheServerAndHomeRestartsInIt() throws Exception {
        TestApp.server();
        String userId = Session.guest();
        HomeActivity home = Session.home();

        drawer(home, R.string.choose_lang);
        TestApp.idleUntil(() -> shown(home, "ChooseLanguageFragment") != null);
        Fragment choose = shown(home, "ChooseLanguageFragment");
        ListView languages = choose.getView().findViewById(R.id.language_listview);
        TextView confirm = choose.getView().findViewById(R.id.confirm_lang_btn);
        // The language list fills in after the fragment shows, so the test waits for its three
        // rows before clicking.
        TestApp.idleUntil(() -> languages.getChildCount() == 3);
        // The confirm button shows two labels joined by a slash, and picking the second language
        // changes only the second label.
        assertEquals("Confirm/Confirm", confirm.getText().toString());
        languages.performItemClick(languages.getChildAt(1), 1, 0);
        assertEquals("Confirm/पुष्टि करें", confirm.getText().toString());

        confirm.performClick();
        TestApp.idleUntil(() -> shown(home, "HomeFragment") != null);
        // Confirming stores hi locally, sets lang_id 2 for this guest on the server, switches the
        // app's locale and brings back HomeFragment.
        assertEquals("hi", prefs().getString("prefs_selected_app_language", ""));
        assertEquals(2, TestApp.server().state().user(userId).get("lang_id").getAsInt());
        assertEquals("hi", app().getResources().getConfiguration().getLocales().get(0).getLanguage());
    }

    @Test
    public void aboutUsShowsTheServersText() throws Exception {
        TestApp.server();
        Session.guest();
        HomeActivity home = Session.home();

        drawer(home, R.string.about_us);
        // The text view exists as soon as About us opens, but its text arrives later from the
        // server.
        TextView about = home.findViewById(R.id.about_us_textview);
        TestApp.idleUntil(() -> about.getText().length() > 0);

        assertTrue(about.getText().toString().contains("Check a product before you buy it"));
        assertEquals(home.getString(R.string.about_us), home.headerTitle.getText().toString());
    }

    @Test
    public void theLoginScreensTermsLinkOpensTheServersTermsInTheWebView() throws Exception {
        TestApp.server();
        Session.guest();
        HomeActivity home = Session.home();
        drawer(home, R.string.login);
        ShadowActivity.IntentForResult opened = shadowOf(home).getNextStartedActivityForResult();

        LoginFirstStepScreen login = Robolectric.buildActivity(LoginFirstStepScreen.class, opened.intent).setup().get();
        // The terms link depends on version_id, so the test waits for it. The URL opened is the
        // server's base URL plus /pages/tnc/ and that version.
        TestApp.idleUntil(() -> !"".equals(prefs().getString("version_id", "")));
        login.findViewById(R.id.t_and_c_tv).performClick();

        Intent web = shadowOf(login).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), web.getComponent().getClassName());
        assertEquals(TestApp.server().baseUrl() + "/pages/tnc/3", web.getStringExtra("url"));
    }

    @Test
    public void backOnHomeAsksBeforeTheAppExits() throws Exception {
        TestApp.server();
        Session.guest();
        HomeActivity home = Session.home();
        // isLoggedIn is set to true so the test can show that confirming the exit resets it.
        ApplicationController.getInstance().isLoggedIn = true;

        home.onBackPressed();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertFalse(home.isFinishing());
        // The back key alone leaves Home open; Home finishes only when the dialog's OK is pressed.
        dialog.findViewById(R.id.dialogTextViewOK).performClick();

        assertTrue(home.isFinishing());
        assertFalse(ApplicationController.getInstance().isLoggedIn);
    }

    @Test
    public void aGuestIsAskedToSignInForHistoryFavouritesAndTheProfile() throws Exception {
        TestApp.server();
        Session.guest();
        HomeActivity home = Session.home();

        // For a guest, each of the three items shows the sign-in prompt. OK then opens the login
        // for result while HomeFragment stays in place.
        for (int item : new int[]{R.string.history, R.string.favourites, R.string.edit_profile}) {
            drawer(home, item);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            assertEquals(home.getString(R.string.to_continue_please_sign_in), ((TextView) dialog.findViewById(R.id.text)).getText().toString());
            dialog.findViewById(R.id.dialogTextViewOK).performClick();
            assertLoginOpened(home);
            assertNotNull(shown(home, "HomeFragment"));
        }
    }

    @Test
    public void aSignedInUserOpensHistoryFavouritesAndTheProfileAndMayLogOut() {
        TestApp.server();
        Session.asha();
        HomeActivity home = Session.home();

        drawer(home, R.string.history);
        Fragment history = shown(home, "ChkHistoryFragment");
        ViewPager tabs = history.getView().findViewById(R.id.viewpager);
        // The history tabs get their adapter after loading, so the test waits for it before moving
        // on.
        assertTrue(TestApp.idleUntil(() -> tabs.getAdapter() != null));
        home.findViewById(R.id.drawer_toggle).performClick();
        drawer(home, R.string.favourites);
        assertNotNull(shown(home, "FavouritesFragment"));
        home.findViewById(R.id.drawer_toggle).performClick();
        drawer(home, R.string.edit_profile);
        assertNotNull(shown(home, "EditProfileFragment"));
        ListView items = home.findViewById(R.id.navigation_drawer_left_listview);
        // For a signed-in user, the last drawer row is logout and the header greets the user by
        // name.
        assertEquals(home.getString(R.string.logout), texts(items.getChildAt(items.getChildCount() - 1)).get(0));
        assertEquals(home.getString(R.string.hello) + " Asha Rao", ((TextView) home.findViewById(R.id.settings)).getText().toString());
    }
}
