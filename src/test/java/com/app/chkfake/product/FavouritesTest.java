/*
 * Makes the favourites pick by calling onNavDrawerItemSelected with FAVORITES directly. For
 * signed-in user 1001 the list loads, and tapping its first row starts the detail for product "1".
 * For a guest a dialog appears instead: its OK starts the first login step for a result, and no
 * favourites fragment is added.
 */
package com.app.chkfake.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.LoginFirstStepScreen;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.fragments.FavouritesFragment;
import com.app.chkfake.listeners.NavDrawerEnum;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * The favourites list, opened from Home's drawer (its pick as the drawer hands it to Home);
 * guests are asked to sign in instead.
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void favouriteOpensItsProduct() {
        TestApp.server();
        Shop.signIn("1001");
        // Home is built without an intent here.
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.onNavDrawerItemSelected(NavDrawerEnum.FAVORITES);
        // The list view exists only once the fragment is added, and its rows only once the
        // server's reply has been handled.
        assertTrue(TestApp.idleUntil(() -> home.findViewById(R.id.favourites_list_view) != null));
        ListView favourites = home.findViewById(R.id.favourites_list_view);
        assertTrue(TestApp.idleUntil(() -> favourites.getAdapter() != null && favourites.getAdapter().getCount() > 0));
        // The shadow clicks the row at adapter position 0.
        shadowOf(favourites).performItemClick(0);

        Intent detail = Shop.next(home, ProductDetailActivity.class);
        assertEquals("1", detail.getStringExtra("extra_string_name_key"));
    }

    @Test
    public void guestIsAskedToSignInFirst() throws Exception {
        TestApp.server();
        Shop.guest();
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // The login a fresh guest session is offered on Home at once is not the one looked at.
        shadowOf(home).clearNextStartedActivities();

        home.onNavDrawerItemSelected(NavDrawerEnum.FAVORITES);
        // Favourites for a guest open this dialog, and its OK leads to login.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogTextViewOK).performClick();

        ShadowActivity.IntentForResult login = shadowOf(home).getNextStartedActivityForResult();
        assertEquals(LoginFirstStepScreen.class.getName(), login.intent.getComponent().getClassName());
        // The login is started for a result with request code 1990, not as a plain start.
        assertEquals(1990, login.requestCode);
        // FavouritesFragment is looked up by its simple class name. null means the favourites were
        // not opened behind the login.
        assertNull(home.getSupportFragmentManager().findFragmentByTag(FavouritesFragment.class.getSimpleName()));
    }
}
