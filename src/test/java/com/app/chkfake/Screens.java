package com.app.chkfake;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.view.View;

import com.app.chkfake.activity.ProductDetailActivity;
import com.traceology.delarue.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/**
 * What the tests of several packages share about the app's screens and store: a screen opened
 * from its intent, the next screen a screen opens, the product screen, and the app's preferences.
 */
public final class Screens {

    private Screens() {
    }

    /**
     * Opens the screen the intent names, as the system would.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) {
        try {
            Class<T> cls = (Class<T>) Class.forName(intent.getComponent().getClassName());
            return Robolectric.buildActivity(cls, intent).setup().get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /**
     * The next screen the activity opens, waiting for it (for a server answer, say).
     */
    public static Intent next(Activity activity) {
        if (!TestApp.idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null)) {
            throw new AssertionError(activity.getClass().getSimpleName() + " opened nothing");
        }
        return shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Taps the view with this id as a user would, so only while it is shown on the screen.
     */
    public static void tap(Activity activity, int id) {
        View view = activity.findViewById(id);
        if (view == null || !view.isShown()) {
            throw new AssertionError(activity.getResources().getResourceEntryName(id) + " is not shown");
        }
        view.performClick();
    }

    /**
     * The intent a search result opens the product detail with.
     */
    public static Intent detailOf(String productId) {
        return new Intent(RuntimeEnvironment.getApplication(), ProductDetailActivity.class)
                .putExtra("extra_string_name_key", productId);
    }

    /**
     * Opens the product screen of productId, as a list or search result does, and waits for its
     * steps.
     */
    public static ProductDetailActivity openProduct(String productId) {
        ProductDetailActivity screen = Robolectric.buildActivity(ProductDetailActivity.class, detailOf(productId))
                .setup().get();
        if (!TestApp.idleUntil(() -> screen.findViewById(R.id.start_check_btn).isEnabled())) {
            throw new AssertionError("steps of product " + productId + " never arrived");
        }
        return screen;
    }

    /**
     * The app's default preferences, where it keeps its session and settings.
     */
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }
}
