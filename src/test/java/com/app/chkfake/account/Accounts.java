package com.app.chkfake.account;

import static com.app.chkfake.Screens.prefs;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.LoginActivity;
import com.app.chkfake.activity.LoginFirstStepScreen;
import com.app.chkfake.activity.OtpVerificationActivity;
import com.app.chkfake.activity.SplashActivity;
import com.app.chkfake.database.CountryDao;
import com.google.android.gms.auth.api.phone.SmsRetriever;
import com.traceology.delarue.R;

import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

/**
 * What the account tests share: the app started as a new user starts it, the app's store, the
 * screens the app opens, and the SMS the server sent.
 */
final class Accounts {

    private Accounts() {
    }

    /**
     * Runs the app's start: Splash saves the countries and opens a guest session. The screen
     * Splash opens next is left unopened.
     */
    static void startAsGuest() {
        TestApp.server();
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertTrue("no guest session", TestApp.idleUntil(() -> "1".equals(prefs().getString("prefs_guest_user", ""))
                && !new CountryDao(RuntimeEnvironment.getApplication()).getActiveCountries().isEmpty()));
        shadowOf(RuntimeEnvironment.getApplication()).clearNextStartedActivities();
    }

    static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return Robolectric.buildActivity(cls, intent).setup().get();
    }

    /**
     * Waits for the screen the activity opens next and returns it with its request code.
     */
    static ShadowActivity.IntentForResult next(Activity activity) {
        TestApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult next = shadowOf(activity).getNextStartedActivityForResult();
        assertNotNull(activity.getClass().getSimpleName() + " opened nothing", next);
        return next;
    }

    static boolean finishes(Activity activity) {
        return TestApp.idleUntil(activity::isFinishing);
    }

    /**
     * Hands the child's result back to the screen that started it for that result.
     */
    static void returnResult(Activity parent, ShadowActivity.IntentForResult started, Activity child) {
        shadowOf(parent).receiveResult(started.intent, shadowOf(child).getResultCode(),
                shadowOf(child).getResultIntent());
    }

    static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    static void click(Activity activity, int id) {
        assertTrue(activity.findViewById(id).performClick());
    }

    /**
     * Opens Home's drawer with its menu button.
     */
    static DrawerLayout openDrawer(HomeActivity home) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        click(home, R.id.drawer_toggle);
        assertTrue(drawnUntil(home, () -> drawer.isDrawerOpen(Gravity.LEFT)));
        return drawer;
    }

    /**
     * Opens Home's drawer with its menu button and taps the item with this title.
     */
    static void pickInDrawer(HomeActivity home, int title) {
        DrawerLayout drawer = openDrawer(home);
        ListView list = home.findViewById(R.id.navigation_drawer_left_listview);
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (home.getString(title).contentEquals(((TextView) row.findViewById(R.id.side_menu_text)).getText())) {
                list.performItemClick(row, i, i);
            }
        }
        assertTrue(drawnUntil(home, () -> !drawer.isDrawerVisible(Gravity.LEFT)));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Runs the main looper and draws the window, as the screen's frames do (the drawer slides
     * only while drawn), until the condition holds.
     */
    private static boolean drawnUntil(Activity activity, BooleanSupplier condition) {
        View window = activity.getWindow().getDecorView();
        Canvas canvas = new Canvas(Bitmap.createBitmap(window.getWidth(), window.getHeight(), Bitmap.Config.ARGB_8888));
        return TestApp.idleUntil(() -> {
            window.draw(canvas);
            return condition.getAsBoolean();
        });
    }

    /**
     * On the sign-in screen: opens the phone/email form, types the text and taps next.
     */
    static void enterPhoneOrEmail(LoginFirstStepScreen screen, String text) {
        click(screen, R.id.enter_num_or_mail_ll);
        type(screen, R.id.mobile_or_email_ed, text);
        click(screen, R.id.next);
    }

    /**
     * The password screen as the sign-in screen opens it for this registered phone number or
     * email.
     */
    static LoginActivity passwordScreen(String phoneOrEmail) {
        LoginFirstStepScreen first = open(LoginFirstStepScreen.class, new Intent().putExtra("isHome", true));
        enterPhoneOrEmail(first, phoneOrEmail);
        return open(LoginActivity.class, next(first).intent);
    }

    /**
     * The server's latest message ("OTP 1234 to ...").
     */
    private static String latestMessage() {
        List<String> outbox = TestApp.server().outbox();
        return outbox.get(outbox.size() - 1);
    }

    /**
     * The code in the server's latest message.
     */
    static String sentCode() {
        return latestMessage().split(" ")[1];
    }

    /**
     * The phone receives the server's latest SMS, as sent, through the SMS retriever the app
     * started.
     */
    static void receiveSms() {
        assertTrue("no SMS retriever listening", SmsRetriever.deliver(latestMessage()));
    }

    /**
     * Types the server's latest code into the four digit fields, as a user reading the SMS.
     */
    static void typeCode(Activity activity) {
        String code = sentCode();
        int[] digits = {R.id.digit1, R.id.digit2, R.id.digit3, R.id.digit4};
        for (int i = 0; i < 4; i++) {
            type(activity, digits[i], code.substring(i, i + 1));
        }
    }

    /**
     * Whether a view in the activity's window shows this text.
     */
    static boolean shows(Activity activity, String text) {
        return TestApp.idleUntil(() -> shows(activity.getWindow().getDecorView(), text));
    }

    private static boolean shows(View view, String text) {
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())
                && view.isShown()) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (shows(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Signs the guest up with this phone number (country India) as the app does: the sign-in
     * screen, the SMS code, registration. Leaves the user signed in.
     */
    static void signUpWithPhone(String phone) {
        LoginFirstStepScreen screen = open(LoginFirstStepScreen.class,
                new Intent().putExtra("isHome", true));
        enterPhoneOrEmail(screen, phone);
        ShadowActivity.IntentForResult otp = next(screen);
        OtpVerificationActivity otpScreen = open(OtpVerificationActivity.class, otp.intent);
        receiveSms();
        assertTrue("sign-up did not finish", finishes(otpScreen));
    }
}
