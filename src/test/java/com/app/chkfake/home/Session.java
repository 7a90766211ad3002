package com.app.chkfake.home;

import static com.app.chkfake.Screens.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.database.DataContract;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the home tests share: a session of the stub server in the app's store, the four home
 * tables synced as the app syncs them, Home opened as Splash opens it, and a tap on a drawer item.
 */
final class Session {

    private Session() {
    }

    /**
     * Drops the requests still under way, so that no answer of one test reaches the next.
     */
    static void end() {
        ApplicationController.getInstance().cancelAll();
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    /**
     * Starts a guest session on the server (POST auth/guest, as GuestLoginRequester sends it) and
     * stores it as Splash does, for a user who has been Home before.
     */
    static String guest() throws IOException {
        JsonObject reply = TestApp.post("/wsapi/auth/guest", "{\"country_id\":\"99\"}");
        String userId = reply.get("user_id").getAsString();
        prefs().edit().putString("user_id", userId).putString("token", reply.get("token").getAsString())
                .putString("prefs_guest_user", "1").putString("prefs_region_country_id", "99")
                .putBoolean("is_session_old", true).putInt("launchType", 1).commit();
        return userId;
    }

    /**
     * Signs Asha (user 1001) in, as a login stores her.
     */
    static void asha() {
        String token = TestApp.server().state().issueToken("1001");
        prefs().edit().putString("user_id", "1001").putString("token", token).putString("prefs_guest_user", "0")
                .putString("prefs_name", "Asha Rao").putString("prefs_region_country_id", "99")
                .putInt("launchType", 1).commit();
    }

    static int rows(Uri table) {
        try (Cursor cursor = app().getContentResolver().query(table, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    /**
     * Runs the app's own home sync (the four receivers) until all four tables have rows.
     */
    static void syncHome() {
        ApplicationController.getInstance().clearCaches();
        TestApp.idleUntil(() -> rows(DataContract.CATEGORIES_URI) > 0 && rows(DataContract.TOP_VERIFIED_URI) > 0
                && rows(DataContract.RECENTLY_ADDED_URI) > 0 && rows(DataContract.BANNER_IMAGES_URI) > 0);
    }

    /**
     * Opens Home with the intent Splash starts it with, and waits for its HomeFragment.
     */
    static HomeActivity home() {
        Intent intent = new Intent(app(), HomeActivity.class).putExtra("productId", (String) null);
        return home(intent);
    }

    static HomeActivity home(Intent intent) {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, intent).setup().get();
        TestApp.idleUntil(() -> shown(home, "HomeFragment") != null);
        return home;
    }

    /**
     * The fragment shown under this tag, once its view is there.
     */
    static Fragment shown(HomeActivity home, String tag) {
        Fragment fragment = home.getSupportFragmentManager().findFragmentByTag(tag);
        return fragment != null && fragment.getView() != null ? fragment : null;
    }

    /**
     * The texts of the shown text views under root, in layout order.
     */
    static List<String> texts(View root) {
        List<String> out = new ArrayList<>();
        if (root.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (root instanceof TextView) {
            out.add(((TextView) root).getText().toString());
        } else if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) root).getChildAt(i)));
            }
        }
        return out;
    }

    /**
     * The action of the snackbar showing this message, once it is shown.
     */
    static View snackbarAction(Activity activity, String message) {
        View[] action = new View[1];
        TestApp.idleUntil(() -> (action[0] = snackbarAction(activity.getWindow().getDecorView(), message)) != null);
        if (action[0] == null) {
            throw new AssertionError("no snackbar " + message);
        }
        return action[0];
    }

    private static View snackbarAction(View root, String message) {
        if (root.getId() == com.google.android.material.R.id.snackbar_text
                && message.equals(((TextView) root).getText().toString())) {
            return ((View) root.getParent()).findViewById(com.google.android.material.R.id.snackbar_action);
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View action = snackbarAction(((ViewGroup) root).getChildAt(i), message);
            if (action != null) {
                return action;
            }
        }
        return null;
    }

    /**
     * Opens the drawer with the header's menu icon and taps the item with this label; the item
     * reaches Home when the drawer has closed. The drawer slides as it is drawn, so each wait
     * asks it for its next step as a frame would.
     */
    static void drawer(HomeActivity home, int label) {
        DrawerLayout drawer = home.findViewById(R.id.drawer_layout);
        home.findViewById(R.id.drawer_toggle).performClick();
        if (!TestApp.idleUntil(() -> {
            drawer.computeScroll();
            return drawer.isDrawerOpen(Gravity.START);
        })) {
            throw new AssertionError("the drawer did not open");
        }
        ListView list = home.findViewById(R.id.navigation_drawer_left_listview);
        String text = home.getString(label);
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            if (text.equals(((TextView) row.findViewById(R.id.side_menu_text)).getText().toString())) {
                list.performItemClick(row, i, 0);
                TestApp.idleUntil(() -> {
                    drawer.computeScroll();
                    return !drawer.isDrawerVisible(Gravity.START);
                });
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no drawer item " + text);
    }
}
