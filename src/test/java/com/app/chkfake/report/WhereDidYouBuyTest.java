/*
 * Exercises the Where did you buy screen opened from row one of a report, across its store, online
 * and other pages. Helpers open the screen, find a page's fragment view by class and type into its
 * fields. A further helper waits for the screen to finish with RESULT_OK and then reads
 * purchase_info from the newest stored report. Store cases cover a typed store, a store entered on
 * the map picker during a running check, a picker save that fails in the network, and a form with
 * an empty field. Online cases add a retailer (picked or typed), a seller, a URL and one gallery
 * screenshot, and the other case saves a reason.
 */
package com.app.chkfake.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.RetailerListActivity;
import com.app.chkfake.fragments.OnlineScreenshotUploadFragment;
import com.app.chkfake.incidentreporting.osmap.OsMapItemizedoverlay;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.OtherLocationFragment;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.StoreFragment;
import com.app.chkfake.incidentreporting.ui.wheredidyoubuy.WhereDidYouBuyActivity;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GalleryMedia.class)
public class WhereDidYouBuyTest {

    /** Asha's report on product 4: row one opens Where did you buy. */
    private static WhereDidYouBuyActivity open() {
        // Reads inside out: report on product 4, click row one, take the intent it started, and
        // build the screen from it.
        return Screens.open(Screens.next(click(Report.reportNow("4"), R.id.row_first)));
    }

    /**
     * Returns its argument so the click can be nested inside Screens.next.
     */
    private static <T extends Activity> T click(T activity, int id) {
        activity.findViewById(id).performClick();
        return activity;
    }

    /**
     * Returns the view of the first attached fragment of the given class. A missing page fails the
     * test with an AssertionError naming the class.
     */
    private static View page(WhereDidYouBuyActivity where, Class<? extends Fragment> cls) {
        for (Fragment fragment : where.getSupportFragmentManager().getFragments()) {
            if (cls.isInstance(fragment)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no " + cls.getSimpleName());
    }

    private static void type(View page, int id, String text) {
        ((EditText) page.findViewById(id)).setText(text);
    }

    /** The purchase info the server stored once the screen has closed with RESULT_OK. */
    private static JsonObject saved(WhereDidYouBuyActivity where) {
        // Saving goes through the server and closes the screen, so purchase info is read only
        // after the screen finishes. The result code is checked first so that a close without
        // RESULT_OK is not taken as a save.
        TestApp.idleUntil(where::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(where).getResultCode());
        return Report.lastReport().getAsJsonObject("purchase_info");
    }

    /** The store typed into the form is the report's place, given by hand (SELF). */
    @Test
    public void typedStoreIsSaved() {
        WhereDidYouBuyActivity where = open();
        View store = page(where, StoreFragment.class);
        // This icon opens the store form; its fields are typed into only after that.
        store.findViewById(R.id.fil_store_iv).performClick();
        type(store, R.id.edit_store_name, "Corner Sports");
        type(store, R.id.edit_street_address, "5 Park Street");
        type(store, R.id.edit_locality, "Connaught Place");
        type(store, R.id.edit_city_state, "New Delhi, Delhi");
        store.findViewById(R.id.save_and_next_tv).performClick();

        JsonObject info = saved(where);
        // OFL marks a store purchase, and SELF marks an address given by hand.
        assertEquals("OFL", info.get("buying_mode").getAsString());
        assertEquals("Corner Sports", info.getAsJsonObject("place").get("store_name").getAsString());
        assertEquals("SELF", info.getAsJsonObject("place").get("address_by").getAsString());
    }

    /**
     * During a check, the store given on the map picker (no geocoder here, so typed into the
     * picker's form) is saved for the check, then as the report's place.
     */
    @Test
    public void storeFromMapPickerIsSaved() {
        // checkThenReport starts a check first, so the map picker's save is also stored as a
        // verification.
        WhereDidYouBuyActivity where = Screens.open(Screens.next(click(Report.checkThenReport("4"), R.id.row_first)));
        Intent map = mapPickerOf(where);
        OsMapItemizedoverlay picker = Screens.open(map);
        fillStore(picker);
        picker.findViewById(R.id.save_and_next_tv).performClick();
        // The picker saves to the server before finishing, so the verification is read only after
        // it has finished.
        TestApp.idleUntil(picker::isFinishing);
        assertEquals("Janpath Sports", Report.lastVerification().getAsJsonObject("place").get("store_name").getAsString());
        // The picker's result is handed back to the screen by hand. The place it saved must then
        // appear in the report's purchase info.
        shadowOf(where).receiveResult(map, shadowOf(picker).getResultCode(), null);

        JsonObject place = saved(where).getAsJsonObject("place");
        assertEquals("Janpath Sports", place.get("store_name").getAsString());
        assertEquals("New Delhi, Delhi", place.get("city_state_pin").getAsString());
    }

    /** The map picker's save failing in the network: the wait ends and the form stays. */
    @Test
    public void storeFromMapPickerNotSavedLetsTheFormGo() {
        WhereDidYouBuyActivity where = Screens.open(Screens.next(click(Report.checkThenReport("4"), R.id.row_first)));
        OsMapItemizedoverlay picker = Screens.open(mapPickerOf(where));
        fillStore(picker);
        // Points the app's API address at a local port with nothing listening, so the save's
        // request fails in the network.
        System.setProperty("chkfake.api", "http://127.0.0.1:1");
        picker.findViewById(R.id.save_and_next_tv).performClick();

        // The progress dialog closing marks that the failed request has been handled. The picker
        // must still be open afterwards, keeping the form.
        assertTrue(TestApp.idleUntil(() -> !ShadowDialog.getLatestDialog().isShowing()));
        assertFalse(picker.isFinishing());
    }

    /** Adds a screenshot from the gallery to the online form, then saves it once it may be saved. */
    private static void saveWithScreenshot(WhereDidYouBuyActivity where, View online) {
        // Starts the gallery pick; its result is fed straight back with a generated image URI.
        online.findViewById(R.id.upload_ss_layout).performClick();
        Intent gallery = shadowOf(where).getNextStartedActivity();
        shadowOf(where).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Report.galleryImage()));
        View save = online.findViewById(R.id.save_and_next_tv);
        // The test waits for Save to become enabled after the screenshot is added, instead of
        // clicking at once.
        TestApp.idleUntil(save::isEnabled);
        save.performClick();
    }

    private static Intent mapPickerOf(WhereDidYouBuyActivity where) {
        // The map icon on the store page starts the picker. Its intent is returned so the picker's
        // result can later be delivered to that same request.
        page(where, StoreFragment.class).findViewById(R.id.googlemap_iv).performClick();
        return shadowOf(where).getNextStartedActivity();
    }

    /**
     * Fills all four store fields of the picker's form, since no geocoder is available under the
     * test.
     */
    private static void fillStore(OsMapItemizedoverlay picker) {
        ((EditText) picker.findViewById(R.id.edit_store_name)).setText("Janpath Sports");
        ((EditText) picker.findViewById(R.id.edit_street_address)).setText("12 Janpath");
        ((EditText) picker.findViewById(R.id.edit_locality)).setText("Connaught Place");
        ((EditText) picker.findViewById(R.id.edit_city_state)).setText("New Delhi, Delhi");
    }

    /** A store form with a field left empty cannot be saved, and Back folds the form away first. */
    @Test
    public void storeFormWithMissingFieldIsNotSaved() {
        WhereDidYouBuyActivity where = open();
        View store = page(where, StoreFragment.class);
        store.findViewById(R.id.fil_store_iv).performClick();
        type(store, R.id.edit_store_name, "Corner Sports");
        type(store, R.id.edit_street_address, "5 Park Street");
        // Locality is left empty, and Save must stay disabled as a result.
        type(store, R.id.edit_city_state, "New Delhi, Delhi");
        assertFalse(store.findViewById(R.id.save_and_next_tv).isEnabled());

        where.onBackPressed();
        assertEquals(View.GONE, store.findViewById(R.id.dragView).getVisibility());
        assertFalse(where.isFinishing());
    }

    /** Online: retailer from the list, seller, URL and an uploaded screenshot are saved. */
    @Test
    public void onlinePurchaseWithScreenshotIsSaved() throws Exception {
        WhereDidYouBuyActivity where = open();
        View online = page(where, OnlineScreenshotUploadFragment.class);
        online.findViewById(R.id.retailer_iv).performClick();
        Intent pick = shadowOf(where).getNextStartedActivity();
        RetailerListActivity retailers = Screens.open(pick);
        ListView list = retailers.findViewById(R.id.select_retailer_listview);
        // The retailer list loads asynchronously. Position 1 is the second of its two entries,
        // whose name is checked below.
        TestApp.idleUntil(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        shadowOf(list).performItemClick(1);
        // The retailer screen's result is handed back to the same pick intent, which fills in the
        // chosen retailer.
        shadowOf(where).receiveResult(pick, shadowOf(retailers).getResultCode(), shadowOf(retailers).getResultIntent());
        type(online, R.id.seller_et, "Gadget Hub");
        type(online, R.id.product_url_et, "https://buynow.example/x2");

        saveWithScreenshot(where, online);

        JsonObject info = saved(where);
        assertEquals("ONL", info.get("buying_mode").getAsString());
        assertEquals("BuyNow", info.get("retailer_name").getAsString());
        // Exactly one screenshot entry, matching the single gallery pick.
        assertEquals(1, info.getAsJsonArray("online_screenshots").size());
    }

    /** Online: a retailer typed in, not picked from the list, is saved under its name. */
    @Test
    public void typedRetailerIsSaved() throws Exception {
        WhereDidYouBuyActivity where = open();
        View online = page(where, OnlineScreenshotUploadFragment.class);
        type(online, R.id.retailer_et, "ShopRight");
        type(online, R.id.seller_et, "Gadget Hub");
        type(online, R.id.product_url_et, "https://shopright.example/x2");
        saveWithScreenshot(where, online);

        // With no retailer picked from the list, the typed name is what gets saved.
        assertEquals("ShopRight", saved(where).get("retailer_name").getAsString());
    }

    /** Other: "don't remember" with a reason is saved. */
    @Test
    public void otherReasonIsSaved() {
        WhereDidYouBuyActivity where = open();
        View other = page(where, OtherLocationFragment.class);
        // Selects the don't-remember option, saved as other_modes; the reason is typed afterwards
        // and saved alongside it.
        other.findViewById(R.id.dont_remember_iv).performClick();
        type(other, R.id.other_reasons_et, "Bought years ago");
        other.findViewById(R.id.save_and_next_tv).performClick();

        JsonObject info = saved(where);
        assertEquals("OTH", info.get("buying_mode").getAsString());
        assertEquals("DRP", info.get("other_modes").getAsString());
        assertEquals("Bought years ago", info.get("other_modes_reason").getAsString());
    }
}
