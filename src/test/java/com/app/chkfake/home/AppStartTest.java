/*
 * Starts the app the way the launcher does, through a Robolectric-built SplashActivity, and
 * follows where it leads. launch() waits until Splash starts something and returns that intent.
 * refreshes() collects the home-screen refresh broadcasts the app has sent. Session.end() is
 * called after each test. The tests cover a first run, a returning user, a guest's first Home and
 * a session the server replaced.
 */
package com.app.chkfake.home;

import static com.app.chkfake.Screens.prefs;
import static com.app.chkfake.home.Session.app;
import static com.app.chkfake.home.Session.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;
import android.widget.TextView;

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.LoginFirstStepScreen;
import com.app.chkfake.activity.SplashActivity;
import com.app.chkfake.activity.TutorialActivity;
import com.app.chkfake.database.CountryDao;
import com.app.chkfake.database.DataContract;
import com.app.chkfake.stubserver.StubServer;
import com.app.chkfake.utils.AppKillService;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import java.util.List;
import java.util.stream.Collectors;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Job 1: the app started from the launcher, first run or returning; and a guest's first Home.
 */
@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @After
    public void dropRequestsUnderWay() {
        Session.end();
    }

    /**
     * Polls until Splash has started an activity. A one-element array holds the intent because the
     * lambda cannot assign a local. If nothing was started by the end of the wait, the assert
     * fails with a message.
     */
    private static Intent launch(Activity splash) {
        Intent[] next = new Intent[1];
        TestApp.idleUntil(() -> (next[0] = shadowOf(splash).getNextStartedActivity()) != null);
        assertNotNull("Splash opened nothing", next[0]);
        return next[0];
    }

    private static Activity splash() {
        // ACTION_MAIN with CATEGORY_LAUNCHER matches a start from the launcher, and setup() takes
        // Splash through create, start and resume.
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app(), SplashActivity.class);
        return Robolectric.buildActivity(SplashActivity.class, intent).setup().get();
    }

    @Test
    public void firstRunSavesCountriesStartsAGuestSessionInTheNetworkCountrySyncsHomeAndOpensTheTutorial() {
        StubServer server = TestApp.server();
        TelephonyManager telephony = (TelephonyManager) app().getSystemService(Context.TELEPHONY_SERVICE);
        // The network country us is expected to become country id 225 for the new guest on the
        // server and in both the region and phone prefs.
        shadowOf(telephony).setNetworkCountryIso("us");

        Activity splash = splash();
        Intent next = launch(splash);

        assertEquals(TutorialActivity.class.getName(), next.getComponent().getClassName());
        // Besides opening the tutorial, Splash starts AppKillService and finishes itself.
        assertEquals(AppKillService.class.getName(), shadowOf(app()).getNextStartedService().getComponent().getClassName());
        assertTrue(splash.isFinishing());
        assertEquals(1, prefs().getInt("launchType", 0));
        // Four countries are expected to be active once the first run has saved the country list.
        assertEquals(4, new CountryDao(app()).getActiveCountries().size());
        assertEquals("3", prefs().getString("version_id", ""));
        String userId = prefs().getString("user_id", "");
        JsonObject guest = server.state().user(userId);
        assertEquals(guest.get("token").getAsString(), prefs().getString("token", ""));
        assertEquals("225", guest.get("country_id").getAsString());
        assertEquals("1", prefs().getString("prefs_guest_user", ""));
        assertEquals("225", prefs().getString("prefs_region_country_id", ""));
        assertEquals("225", prefs().getString("prefs_phone_country_id", ""));

        // The test waits for four refresh broadcasts and compares them sorted, so the order in
        // which they were sent does not matter.
        TestApp.idleUntil(() -> refreshes().size() == 4);
        assertEquals(List.of("update_banners", "update_categories", "update_recently_added", "update_top_verified"),
                refreshes().stream().sorted().collect(Collectors.toList()));
        assertEquals(4, rows(DataContract.CATEGORIES_URI));
        assertTrue(rows(DataContract.TOP_VERIFIED_URI) > 0);
        assertTrue(rows(DataContract.RECENTLY_ADDED_URI) > 0);
        assertTrue(rows(DataContract.BANNER_IMAGES_URI) > 0);
    }

    @Test
    public void aReturningUserGoesHomeInTheSessionAlreadyStored() throws Exception {
        // The user count is taken first so the test can show that a returning user's launch
        // creates no new user on the server.
        int users = TestApp.server().state().users().size();
        Session.asha();

        Intent next = launch(splash());

        assertEquals(HomeActivity.class.getName(), next.getComponent().getClassName());
        // A plain launch passes no productId extra on to Home.
        assertNull(next.getStringExtra("productId"));
        assertEquals("1001", prefs().getString("user_id", ""));
        assertEquals(users, TestApp.server().state().users().size());
        TestApp.idleUntil(() -> refreshes().size() == 4);
        assertEquals(4, rows(DataContract.CATEGORIES_URI));
    }

    @Test
    public void aGuestsFirstHomeOffersTheLoginOnce() throws Exception {
        TestApp.server();
        Session.guest();
        // With is_session_old removed, Home is expected to start the login screen for result with
        // request code 1990, and only once: a second read finds nothing.
        prefs().edit().remove("is_session_old").commit();

        ShadowActivity.IntentForResult login = shadowOf(Session.home()).getNextStartedActivityForResult();
        assertEquals(LoginFirstStepScreen.class.getName(), login.intent.getComponent().getClassName());
        assertEquals(1990, login.requestCode);
        assertNull(shadowOf(Session.home()).getNextStartedActivityForResult());
    }

    @Test
    public void aSignedInUserWhoseSessionTheServerReplacedEndsOnHomeAsAGuest() throws Exception {
        Session.asha();
        // Issuing a new token on the server means the token that Session.asha() stored no longer
        // matches.
        TestApp.server().state().issueToken("1001");

        assertEquals(HomeActivity.class.getName(), launch(splash()).getComponent().getClassName());
        Intent[] expired = new Intent[1];
        // Started activities are polled until one carries isSessionExpire, and by then the stored
        // user id has been cleared.
        assertTrue(TestApp.idleUntil(() -> {
            Intent next = shadowOf(app()).getNextStartedActivity();
            if (next != null && next.getBooleanExtra("isSessionExpire", false)) {
                expired[0] = next;
            }
            return expired[0] != null;
        }));
        assertEquals("", prefs().getString("user_id", ""));

        // Home is rebuilt from that expiry intent and shows the session-expired snackbar with a
        // login action. A new guest session is then expected to be stored and marked as a guest on
        // the server.
        HomeActivity home = Session.home(expired[0]);
        TextView login = (TextView) Session.snackbarAction(home, home.getString(R.string.session_expire));
        assertEquals(home.getString(R.string.login), login.getText().toString());
        assertTrue(TestApp.idleUntil(() -> "1".equals(prefs().getString("prefs_guest_user", ""))));
        assertTrue(TestApp.server().state().user(prefs().getString("user_id", "")).get("guest").getAsBoolean());
    }

    /**
     * The EXTRA_INFO of each refresh_home_screen_api broadcast sent so far.
     */
    private static List<String> refreshes() {
        // Reads every broadcast the app has sent so far, so repeated calls see a list that only
        // grows.
        return shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "refresh_home_screen_api".equals(i.getAction()))
                .map(i -> i.getStringExtra("EXTRA_INFO")).collect(Collectors.toList());
    }
}
