/*
 * Runs Home in a guest session whose four home tables are already synced, then checks what the
 * sections show and where each tap leads. Most tests get their screen from syncedHome, tap a grid,
 * a banner or a show-more row, and check the views, the next started activity or the records on
 * the server. Product lists are read only once the ProductListFragment's adapter holds rows.
 * Requests still queued are cancelled after each test, so a late reply cannot reach the next one.
 */
package com.app.chkfake.home;

import static com.app.chkfake.home.Session.app;
import static com.app.chkfake.home.Session.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Build;
import android.os.Looper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.AddProductActivity;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.beans.topverifiedbean.TopVerifiedResponse;
import com.app.chkfake.database.DataContract;
import com.app.chkfake.fragments.ProductListFragment;
import com.google.android.youtube.player.YouTubePlayerSupportFragment;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Jobs 11-14: Home's sections and their taps, the how-to video, the update check and the device
 * registration.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * JUnit runs this after every test, failed ones included, so a test that stops early still
     * cancels its queued requests.
     */
    @After
    public void dropRequestsUnderWay() {
        Session.end();
    }

    /**
     * The steps must run in this order: the server has to exist before the guest posts to it, the
     * user id and token have to be stored before the sync's requests go out, and the tables need
     * rows before Home opens and reads them.
     */
    private static HomeActivity syncedHome() throws Exception {
        TestApp.server();
        Session.guest();
        Session.syncHome();
        return Session.home();
    }

    /**
     * The child view is taken at the same index as the adapter position, and getChildAt counts
     * only the children that are laid out.
     */
    private static void tap(HomeActivity home, int grid, int position) {
        AdapterView<?> view = home.findViewById(grid);
        view.performItemClick(view.getChildAt(position), position, 0);
    }

    /**
     * The product names in the product list, once its answer has come.
     */
    private static List<String> productList(HomeActivity home) {
        // A one-element array lets the lambda, which can capture only effectively final locals,
        // hand the found list back out.
        ListView[] list = new ListView[1];
        // Every pass scans all the fragments again, because the list fragment is added after the
        // tap and gets its view later. The wait ends only when that list has at least one row.
        TestApp.idleUntil(() -> {
            for (Fragment fragment : home.getSupportFragmentManager().getFragments()) {
                if (fragment instanceof ProductListFragment && fragment.getView() != null) {
                    list[0] = fragment.getView().findViewById(R.id.fragment_list_view);
                }
            }
            return list[0] != null && list[0].getAdapter() != null && list[0].getAdapter().getCount() > 0;
        });
        List<String> names = new ArrayList<>();
        for (int i = 0; list[0].getAdapter() != null && i < list[0].getAdapter().getCount(); i++) {
            // Each item is cast to the top-verified response entity, so this helper reads only
            // lists backed by that bean.
            names.add(((TopVerifiedResponse.ResultEntity) list[0].getAdapter().getItem(i)).getProductName());
        }
        return names;
    }

    /**
     * Each call takes the next start from the shadow's queue, so calls made one after another see
     * the starts in order. The product id travels in extra_string_name_key.
     */
    private static String nextDetail(HomeActivity home) {
        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        return next.getStringExtra("extra_string_name_key");
    }

    /**
     * texts collects only visible TextViews. Each expected list holds one label per grid item, in
     * layout order, and the banner pager must hold exactly two pages.
     */
    @Test
    public void showsBannersCategoriesTopVerifiedAndRecentlyAddedFromTheSyncedTables() throws Exception {
        HomeActivity home = syncedHome();

        assertEquals(2, ((ViewPager) home.findViewById(R.id.viewpager_for_home)).getAdapter().getCount());
        assertEquals(List.of("Medicines", "Apparel", "Pet care", "Electronics"), texts(home.findViewById(R.id.category_grid)));
        assertEquals(List.of("Paracetamol 500 mg", "Amoxicillin 250 mg", "Gentle Pet Shampoo", "Running Shoe X2"),
                texts(home.findViewById(R.id.top_verified_grid)));
        assertEquals(List.of("Northwind Vet", "Acme Sport", "Northwind Care"), texts(home.findViewById(R.id.recently_added_grid)));
    }

    @Test
    public void aCategoryOrABrandTapListsItsProductsFromTheServer() throws Exception {
        HomeActivity home = syncedHome();

        // Position 0 is Medicines, the first category in the grid. Its list must hold exactly the
        // two medicines, and its name becomes the header title.
        tap(home, R.id.category_grid, 0);
        assertEquals(List.of("Paracetamol 500 mg", "Amoxicillin 250 mg"), productList(home));
        assertEquals("Medicines", home.headerTitle.getText().toString());

        // Back removes the product list, and idling the main looper lets that finish before the
        // recently-added grid on Home is tapped.
        home.onBackPressed();
        shadowOf(Looper.getMainLooper()).idle();
        // Recently-added items are brands. Index 0 is Northwind Vet, whose list holds the single
        // pet shampoo.
        tap(home, R.id.recently_added_grid, 0);
        assertEquals(List.of("Gentle Pet Shampoo"), productList(home));
        assertEquals("Northwind Vet", home.headerTitle.getText().toString());
    }

    @Test
    public void aCategoryWithNoProductsHereOffersToSuggestOne() throws Exception {
        HomeActivity home = syncedHome();

        // Index 3 is Electronics, which has no products here, so Home shows a dialog instead of a
        // list. Its OK button starts AddProductActivity with the category name under cat_name.
        tap(home, R.id.category_grid, 3);
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.dialogTextViewOK).performClick();

        Intent next = shadowOf(home).getNextStartedActivity();
        assertEquals(AddProductActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("Electronics", next.getStringExtra("cat_name"));
    }

    @Test
    public void bannersOpenTheirLinkAndATopVerifiedProductItsDetail() throws Exception {
        HomeActivity home = syncedHome();
        ViewPager banners = home.findViewById(R.id.viewpager_for_home);
        // ViewPager keeps its children in no fixed order, so each page is sorted by its left edge.
        // With a width of 480, a page at left 0 goes to slot 0 and a page at left 480 goes to slot
        // 1.
        View[] pages = new View[2];
        for (int i = 0; i < banners.getChildCount(); i++) {
            View page = banners.getChildAt(i);
            pages[page.getLeft() < banners.getWidth() ? 0 : 1] = page;
        }

        // The first banner opens the detail for product "1", and top-verified item 1, Amoxicillin,
        // opens the one for "2".
        pages[0].performClick();
        assertEquals("1", nextDetail(home));
        tap(home, R.id.top_verified_grid, 1);
        assertEquals("2", nextDetail(home));
        // The second banner opens no detail. It lists three products in Home instead.
        pages[1].performClick();
        assertEquals(List.of("Paracetamol 500 mg", "Amoxicillin 250 mg", "Gentle Pet Shampoo"), productList(home));
    }

    @Test
    public void showMoreExpandsTheCategoriesAndListsEveryTopVerifiedProduct() throws Exception {
        // syncedHome is not used here, because the extra rows have to go in after the sync and
        // before Home opens and reads them.
        TestApp.server();
        Session.guest();
        Session.syncHome();
        // Adds ids 5 to 9, five available categories, for nine in all with the four that were
        // synced.
        for (int id = 5; id <= 9; id++) {
            ContentValues category = new ContentValues();
            category.put("cat_id", id);
            category.put("cat_name", "Category " + id);
            category.put("sequence", id);
            category.put("isAvailable", 1);
            app().getContentResolver().insert(DataContract.CATEGORIES_URI, category);
        }
        ContentValues product = new ContentValues();
        product.put("product_id", 5);
        product.put("product_name", "Track Jacket");
        product.put("sequence", 5);
        app().getContentResolver().insert(DataContract.TOP_VERIFIED_URI, product);
        HomeActivity home = Session.home();

        // Collapsed, the grid shows 8 of the 9 categories. Show more reveals the ninth and changes
        // its own label to show_less.
        assertEquals(8, texts(home.findViewById(R.id.category_grid)).size());
        home.findViewById(R.id.showmore_cat_ll).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(9, texts(home.findViewById(R.id.category_grid)).size());
        assertEquals(home.getString(R.string.show_less), texts(home.findViewById(R.id.showmore_cat_tv)).get(0));

        // Show more under top verified opens a product list of all five products, including the
        // inserted Track Jacket, with the top_verified_products title.
        home.findViewById(R.id.showmore_top_ll).performClick();
        assertEquals(List.of("Paracetamol 500 mg", "Amoxicillin 250 mg", "Gentle Pet Shampoo", "Running Shoe X2", "Track Jacket"),
                productList(home));
        assertEquals(home.getString(R.string.top_verified_products), home.headerTitle.getText().toString());
    }

    @Test
    public void theHowToVideoIsCuedAndSharedWithItsUrl() throws Exception {
        HomeActivity home = syncedHome();
        YouTubePlayerSupportFragment[] video = new YouTubePlayerSupportFragment[1];
        TestApp.idleUntil(() -> (video[0] = (YouTubePlayerSupportFragment) home.getSupportFragmentManager()
                .findFragmentById(R.id.video_layout)) != null && video[0].getPlayer() != null);

        assertEquals("chk-howto-in", video[0].getPlayer().getVideoId());
        // Sharing must start a chooser that wraps an ACTION_SEND whose text contains the video id.
        home.findViewById(R.id.share_vid).performClick();
        Intent chooser = shadowOf(home).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).contains("chk-howto-in"));
    }

    @Test
    public void anUpdateBelowTheSupportedVersionIsForcedWithABlockingDialog() throws Exception {
        // Changes the server's seed before Home syncs, raising the first release's min_version to
        // 2.2.0 so that the installed version falls below the supported one.
        JsonObject release = TestApp.server().state().seed().getAsJsonArray("app_versions").get(0).getAsJsonObject();
        release.addProperty("min_version", "2.2.0");
        HomeActivity home = syncedHome();
        // The version check answers after Home opens. The wait therefore ends only on an
        // AlertDialog, not on any dialog.
        TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);

        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertNotNull(dialog);
        assertEquals(release.get("forced_message").getAsString(), shadowOf(dialog).getMessage().toString());
        // Because the dialog is not cancelable, back cannot dismiss it. Its positive button opens
        // the store page for this package.
        assertFalse(shadowOf(dialog).isCancelable());
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("market://details?id=" + home.getPackageName(), shadowOf(home).getNextStartedActivity().getDataString());
    }

    @Test
    public void homeRegistersTheDeviceForTheSession() throws Exception {
        HomeActivity home = syncedHome();
        String userId = Screens.prefs().getString("user_id", "");
        List<JsonObject> devices = new ArrayList<>();
        // The list is rebuilt on every pass so repeated polls cannot pile up copies. After the
        // wait, exactly one device record must belong to this user.
        TestApp.idleUntil(() -> {
            devices.clear();
            TestApp.server().state().records("device").stream()
                    .filter(d -> userId.equals(d.get("user_id").getAsString())).forEach(devices::add);
            return !devices.isEmpty();
        });

        assertEquals(1, devices.size());
        // The record must carry type A and the model of the emulated device.
        assertEquals("A", devices.get(0).get("type").getAsString());
        assertEquals(Build.MODEL, devices.get(0).get("model").getAsString());
    }
}
