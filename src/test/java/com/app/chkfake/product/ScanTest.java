/*
 * Follows a code from the scanner to what the loading screen opens. Shop.cameraSees writes a
 * barcode image and puts its path in the chkfake.camera.image system property, which the scanner's
 * camera reads. setUp signs user 1001 in and grants camera and location with a New Delhi fix, and
 * tearDown clears the property so no later test sees an old image. Each test goes one screen at a
 * time: Shop.next takes the intent the current activity started, and the test builds the next
 * activity from it.
 */
package com.app.chkfake.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.app.chkfake.ShadowDeviceGeocoder;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.DirectScanActivity;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.ListViewActivity;
import com.app.chkfake.activity.LoadingActivity;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.beans.productdetailbean.ProductDetailResult;
import com.app.chkfake.utils.LocationTracker;
import com.google.gson.JsonObject;
import com.google.zxing.BarcodeFormat;
import com.traceology.delarue.R;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

/**
 * Search by scan: Home's barcode icon opens the scanner, whose camera sees a printed code; the
 * loading screen locates the phone, looks the code up and opens what the server found.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDeviceGeocoder.class)
public class ScanTest {

    @Before
    public void setUp() {
        TestApp.server();
        Shop.signIn("1001");
        Shop.phoneAtHand();
    }

    @After
    public void tearDown() {
        // Clearing the property keeps one test's printed barcode from reaching the scanner of the
        // next.
        System.clearProperty("chkfake.camera.image");
    }

    @Test
    public void scannedSerialOpensItsProduct() throws Exception {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Home's barcode icon starts the scanner.
        home.findViewById(R.id.barcode_scan_iv).performClick();
        Intent scan = Shop.next(home, DirectScanActivity.class);

        // The image is set before the scanner activity is built, so the camera sees it from the
        // start.
        Shop.cameraSees(BarcodeFormat.QR_CODE, "NW-PCM-0001");
        Intent loading = Shop.next(Robolectric.buildActivity(DirectScanActivity.class, scan).setup().get(), LoadingActivity.class);
        // The decoded text reaches the loading screen unchanged as raw result.
        assertEquals("NW-PCM-0001", loading.getStringExtra("raw result"));
        Intent detail = Shop.next(Robolectric.buildActivity(LoadingActivity.class, loading).setup().get(), ProductDetailActivity.class);

        // scanPath is the string true, not a boolean, and the parcelled details are those of
        // product 1.
        assertEquals("true", detail.getStringExtra("scanPath"));
        assertEquals("1", detail.<ProductDetailResult>getParcelableExtra("productDetails").getProductId());
        List<JsonObject> scans = TestApp.server().state().records("scan");
        // The newest scan record on the server carries the place found from the phone's fix: New
        // Delhi, state code IN-DL.
        JsonObject geo = scans.get(scans.size() - 1).getAsJsonObject("reverse_geo");
        assertEquals("New Delhi", geo.get("city").getAsString());
        assertEquals("IN-DL", geo.get("state_code").getAsString());
    }

    @Test
    public void codeIsLookedUpWithoutTheLocationPermission() {
        // Revokes the location that setUp granted and clears the fix, then resets the tracker
        // after the change, in the order phoneAtHand uses.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.NETWORK_PROVIDER, null);
        LocationTracker.resetInstance();
        Intent loading = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("raw result", "NW-PCM-0001");

        Intent detail = Shop.next(Robolectric.buildActivity(LoadingActivity.class, loading).setup().get(), ProductDetailActivity.class);
        assertEquals("1", detail.<ProductDetailResult>getParcelableExtra("productDetails").getProductId());
    }

    @Test
    public void unknownCodeOfACompanyListsItsProductsToPick() {
        // A deep link with the code in its path sends Home to the loading screen, without the
        // scanner.
        Intent link = new Intent(Intent.ACTION_VIEW, android.net.Uri.parse("chkfake://authenticate/NW-XYZ-0042"));
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class, link).setup().get();
        Intent loading = Shop.next(home, LoadingActivity.class);

        Intent list = Shop.next(Robolectric.buildActivity(LoadingActivity.class, loading).setup().get(), ListViewActivity.class);

        // An unknown code of a known company lists that company's three products.
        assertEquals(3, list.getBundleExtra("ProductList").getParcelableArrayList("fmcProductsList").size());
        ListViewActivity products = Robolectric.buildActivity(ListViewActivity.class, list).setup().get();
        // Row 1 is product 2; the picked intent carries the scanned code, flagCheckCode 1 and
        // isVerified 0, and -1 marks a missing extra.
        shadowOf((ListView) products.findViewById(R.id.activity_list_view)).performItemClick(1);

        Intent picked = shadowOf(products).getNextStartedActivity();
        assertEquals("2", picked.getStringExtra("extra_string_name_key"));
        assertEquals("NW-XYZ-0042", picked.getStringExtra("scanCode"));
        assertEquals(1, picked.getIntExtra("flagCheckCode", -1));
        assertEquals(0, picked.getIntExtra("isVerified", -1));
    }

    @Test
    public void codeNobodyKnowsOffersTryAgain() throws Exception {
        // A code the server does not know, printed as CODE_128; this scanner is built without an
        // intent.
        Shop.cameraSees(BarcodeFormat.CODE_128, "ZZ-4711");
        Intent loading = Shop.next(Robolectric.buildActivity(DirectScanActivity.class).setup().get(), LoadingActivity.class);
        Activity loader = Robolectric.buildActivity(LoadingActivity.class, loading).setup().get();

        View tryAgain = loader.findViewById(R.id.try_again_container);
        // The try-again container appears once the lookup fails, and its button reopens the
        // scanner.
        assertTrue(TestApp.idleUntil(() -> tryAgain.getVisibility() == View.VISIBLE));
        loader.findViewById(R.id.btn_try_again).performClick();
        assertEquals(DirectScanActivity.class.getName(), shadowOf(loader).getNextStartedActivity().getComponent().getClassName());
    }
}
