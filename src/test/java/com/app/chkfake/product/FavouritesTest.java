package com.app.chkfake.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.listeners.NavDrawerEnum;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The favourites list, opened from Home's drawer (its pick as the drawer hands it to Home).
 */
@RunWith(RobolectricTestRunner.class)
public class FavouritesTest {

    @Test
    public void favouriteOpensItsProduct() {
        TestApp.server();
        Shop.signIn("1001");
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();

        home.onNavDrawerItemSelected(NavDrawerEnum.FAVORITES);
        assertTrue(TestApp.idleUntil(() -> home.findViewById(R.id.favourites_list_view) != null));
        ListView favourites = home.findViewById(R.id.favourites_list_view);
        assertTrue(TestApp.idleUntil(() -> favourites.getAdapter() != null && favourites.getAdapter().getCount() > 0));
        shadowOf(favourites).performItemClick(0);

        Intent detail = Shop.next(home, ProductDetailActivity.class);
        assertEquals("1", detail.getStringExtra("extra_string_name_key"));
    }
}
