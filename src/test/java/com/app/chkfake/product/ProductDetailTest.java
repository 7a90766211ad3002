/*
 * Opens product detail screens, mostly from Screens.detailOf but once from a scan's loading
 * screen, against the test server. Native graphics mode lets images and the shared card bitmap
 * render. Each test waits until the start-check button is enabled, the sign the product's steps
 * have loaded, before it taps anything. Results are read from views, popup windows and dialogs,
 * from the next started activity's intent, or from the server state. setUp signs user 1001 in, and
 * some tests replace that session with another user or a guest.
 */
package com.app.chkfake.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.preference.PreferenceManager;
import android.view.inputmethod.EditorInfo;
import android.widget.ImageView;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.app.chkfake.Screens;
import com.app.chkfake.ShadowDeviceGeocoder;
import com.app.chkfake.TestApp;
import com.app.chkfake.activity.LargeProductImageActivity;
import com.app.chkfake.activity.ListViewActivity;
import com.app.chkfake.activity.LoadingActivity;
import com.app.chkfake.activity.LoginFirstStepScreen;
import com.app.chkfake.activity.ProductDetailActivity;
import com.google.firebase.dynamiclinks.FirebaseDynamicLinks;
import com.google.firebase.dynamiclinks.PendingDynamicLinkData;
import com.traceology.delarue.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

/**
 * The product detail screen as a search result opens it: content languages, details and steps,
 * the large image, the favourite heart, "not my product" and sharing.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = ShadowDeviceGeocoder.class)
public class ProductDetailTest {

    @Before
    public void setUp() {
        // The server is touched before Shop reads a token from its state.
        TestApp.server();
        Shop.signIn("1001");
    }

    @Test
    public void showsProductInChosenLanguageAndItsLargeImage() {
        // Product 1 is the one whose name, attributes and Hindi translation are asserted below.
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, Screens.detailOf("1")).setup().get();
        TextView name = detail.findViewById(R.id.product_detail_product_name_tv);
        View startCheck = detail.findViewById(R.id.start_check_btn);

        // The enabled start button stands for the product's steps having loaded, so the other
        // views are filled by then.
        assertTrue("steps loaded", TestApp.idleUntil(startCheck::isEnabled));
        assertEquals("Paracetamol 500 mg", name.getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.attributes_tv)).getText().toString().contains("Pack: 10 tablets"));

        detail.findViewById(R.id.language_select).performClick();
        // The language picker is a popup window whose content is a ListView with two languages.
        ListView languages = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        assertEquals(2, languages.getAdapter().getCount());
        // Position 1 is Hindi; the name reloads, so the next line waits for the Hindi text instead
        // of reading it at once.
        languages.performItemClick(null, 1, 1);
        assertTrue(TestApp.idleUntil(() -> name.getText().toString().startsWith("पैरासिटामोल")));
        assertEquals("हिन्दी", ((TextView) detail.findViewById(R.id.language_tv)).getText().toString());

        detail.findViewById(R.id.product_detail_img).performClick();
        Intent large = shadowOf(detail).getNextStartedActivity();
        assertEquals(LargeProductImageActivity.class.getName(), large.getComponent().getClassName());
        // The image URL is the test server's host plus the product's media path.
        assertEquals(TestApp.server().hostUrl() + "/media/products/1.jpg", large.getStringExtra("largerImage"));
        // Building the large image screen from that intent shows it starts with the extra it was
        // given.
        Robolectric.buildActivity(LargeProductImageActivity.class, large).setup();
    }

    @Test
    public void heartMarksFavourite() {
        // Replaces setUp's session, so the favourite is stored under user 1003.
        Shop.signIn("1003");
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, Screens.detailOf("2")).setup().get();
        assertTrue(TestApp.idleUntil(detail.findViewById(R.id.start_check_btn)::isEnabled));

        ImageView heart = detail.findViewById(R.id.product_detail_fav_checkbox);
        heart.performClick();

        // The server must first hold product 2 among 1003's favourites, and then the heart
        // drawable changes to the filled one.
        assertTrue(TestApp.idleUntil(() -> TestApp.server().state().favourites("1003").contains("2")));
        assertTrue(TestApp.idleUntil(() -> shadowOf(heart.getDrawable()).getCreatedFromResId() == R.drawable.ic_fav_heart_bpri));
    }

    @Test
    public void guestHeartAsksToSignIn() throws Exception {
        // Replaces the session with a new guest session, marked with prefs_guest_user 1.
        Shop.guest();
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, Screens.detailOf("2")).setup().get();
        assertTrue(TestApp.idleUntil(detail.findViewById(R.id.start_check_btn)::isEnabled));

        detail.findViewById(R.id.product_detail_fav_checkbox).performClick();
        // OK on the dialog leads to the first login step instead of saving the favourite.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogTextViewOK).performClick();

        assertEquals(LoginFirstStepScreen.class.getName(),
                shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        // The guest id is read back from preferences to show that nothing was saved under it.
        String guest = PreferenceManager.getDefaultSharedPreferences(detail).getString("user_id", "");
        assertTrue(TestApp.server().state().favourites(guest).isEmpty());
    }

    @Test
    public void notMyProductListsCompanyProductsToSearch() {
        // The loading screen locates the phone, so this needs location granted and a fix.
        Shop.phoneAtHand();
        // The code goes in as raw result, and the product screen is built from the intent the
        // loading screen started.
        Intent scanned = new Intent(RuntimeEnvironment.getApplication(), LoadingActivity.class).putExtra("raw result", "NW-PCM-0001");
        Intent found = Shop.next(Robolectric.buildActivity(LoadingActivity.class, scanned).setup().get(), ProductDetailActivity.class);
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, found).setup().get();
        assertTrue(TestApp.idleUntil(detail.findViewById(R.id.start_check_btn)::isEnabled));

        detail.findViewById(R.id.not_my_prod_btn).performClick();
        Intent company = Shop.next(detail, ListViewActivity.class);
        // The company list screen gets the company's three products.
        assertEquals(3, company.getParcelableArrayListExtra("companyProductList").size());

        ListViewActivity list = Robolectric.buildActivity(ListViewActivity.class, company).setup().get();
        ListView rows = list.findViewById(R.id.activity_list_view);
        TextView field = list.findViewById(R.id.list_auto_complete_tv);
        // Typing amox and pressing GO narrows the list to one row.
        field.setText("amox");
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(TestApp.idleUntil(() -> rows.getAdapter().getCount() == 1));
        shadowOf(rows).performItemClick(0);

        Intent picked = shadowOf(list).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), picked.getComponent().getClassName());
        assertEquals("2", picked.getStringExtra("extra_string_name_key"));
        // The picked product opens with id 2 and the result fake.
        assertEquals("fake", picked.getStringExtra("result"));
    }

    @Test
    public void shareSendsCardAndShortLink() throws Exception {
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, Screens.detailOf("1")).setup().get();
        assertTrue(TestApp.idleUntil(detail.findViewById(R.id.start_check_btn)::isEnabled));

        detail.findViewById(R.id.product_share_iv).performClick();
        // Drops the first activity the tap started, so the read after the permission grant gets
        // the share chooser.
        shadowOf(detail).getNextStartedActivity();
        // Robolectric does not answer the permission request, so the asked permissions are granted
        // and the result is handed to the activity under request code 1004. There is one grant per
        // permission, two in all.
        String[] asked = shadowOf(detail).getLastRequestedPermission().requestedPermissions;
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(asked);
        detail.onRequestPermissionsResult(1004, asked, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});

        Intent send = shadowOf(detail).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri card = send.getParcelableExtra(Intent.EXTRA_STREAM);
        // The card image is served by the app's file provider authority and must decode to a
        // bitmap with a positive width.
        assertEquals("com.traceology.delarue.incidentreporting.common.provider", card.getAuthority());
        Bitmap image = BitmapFactory.decodeStream(detail.getContentResolver().openInputStream(card));
        assertTrue(image.getWidth() > 0);
        String text = send.getStringExtra(Intent.EXTRA_TEXT);
        // As in the history share, the short link is the text's last line and resolves to the
        // product's page.
        Uri shortLink = Uri.parse(text.substring(text.lastIndexOf('\n') + 1));
        PendingDynamicLinkData link = FirebaseDynamicLinks.getInstance().getDynamicLink(new Intent().setData(shortLink)).getResult();
        assertEquals(detail.getString(R.string.website_url) + "/products/1/", link.getLink().toString());
    }
}
