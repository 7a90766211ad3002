/*
 * Drives the second row of a report through picking, uploading and submitting a photo. Native
 * graphics and the GalleryMedia shadow make a real decoded bitmap reach the app. pickPhoto takes
 * the first ProductImagesFragment page, dismisses its sample and feeds back a gallery result
 * carrying a content URI from Report.galleryImage. Upload status is read from the app's string map
 * under "label", and done walks to the last tab and returns the upload summary intent. One test
 * follows a successful upload with a preview comment through to row two's tick; the other removes
 * the network during the pick so the upload fails, then retries it from the summary.
 */
package com.app.chkfake.report;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;

import com.app.chkfake.ApplicationController;
import com.app.chkfake.Screens;
import com.app.chkfake.TestApp;
import com.app.chkfake.incidentreporting.ui.report.ReportFakeActivity;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.ActivityPurchaseDetails;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.PreviewActivity;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.fragment.ProductImagesFragment;
import com.app.chkfake.incidentreporting.ui.sharepurchagedetails.upload.UploadActivity;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(shadows = GalleryMedia.class)
public class PurchasePhotosTest {

    /** Picks a gallery photo for the first tab (its sample picture dismissed first). */
    private static View pickPhoto(ActivityPurchaseDetails photos) {
        // Only the first ProductImagesFragment found is kept, matching the first tab. If none is
        // attached, page stays null and the click below throws NullPointerException.
        View page = null;
        for (Fragment fragment : photos.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof ProductImagesFragment && page == null) {
                page = fragment.getView();
            }
        }
        page.findViewById(R.id.check_symbol_iv).performClick();
        photos.findViewById(R.id.gallery_icon).performClick();
        Intent gallery = shadowOf(photos).getNextStartedActivity();
        // The gallery app never runs; its result is delivered straight back to the requesting
        // intent, with the generated image URI as data.
        shadowOf(photos).receiveResult(gallery, Activity.RESULT_OK, new Intent().setData(Report.galleryImage()));
        return page;
    }

    /** Done on the last tab: the intent of the upload summary it opens. */
    private static Intent done(ActivityPurchaseDetails photos) {
        // Two Next taps move from the first tab to the last one, where the Done view is tapped.
        photos.findViewById(R.id.next_screen_tv).performClick();
        photos.findViewById(R.id.next_screen_tv).performClick();
        photos.findViewById(R.id.done_tv).performClick();
        return shadowOf(photos).getNextStartedActivity();
    }

    /** The newest upload on the server. */
    private static JsonObject lastUpload() {
        // Throws IndexOutOfBoundsException if the server has stored no upload yet, because size()
        // - 1 is then -1.
        List<JsonObject> all = TestApp.server().state().uploads();
        return all.get(all.size() - 1);
    }

    /**
     * Row two of a report on product 4: a label photo from the gallery is uploaded, gets a
     * comment in the preview, and Submit on the upload summary attaches it to the report; back on
     * the report row two is ticked.
     */
    @Test
    public void photoWithCommentIsSubmittedAndTicksRowTwo() {
        ReportFakeActivity report = Report.reportNow("4");
        report.findViewById(R.id.row_second).performClick();
        Intent photosIntent = shadowOf(report).getNextStartedActivity();
        ActivityPurchaseDetails photos = Screens.open(photosIntent);
        View page = pickPhoto(photos);
        // The upload runs in the background. The test waits for the status of the "label" tag to
        // become "uploaded" before checking that the thumbnail is shown.
        TestApp.idleUntil(() -> "uploaded".equals(ApplicationController.getInstance().getStringMap().get("label")));
        assertEquals(View.VISIBLE, page.findViewById(R.id.product_img1).getVisibility());

        page.findViewById(R.id.product_img1).performClick();
        // The preview is built from the intent the thumbnail click started. Its tick carries the
        // comment that later appears on the stored upload.
        PreviewActivity preview = Screens.open(shadowOf(photos).getNextStartedActivity());
        ((EditText) preview.findViewById(R.id.comment_et)).setText("Label is crooked");
        preview.findViewById(R.id.tick_img).performClick();

        Intent summary = done(photos);
        UploadActivity upload = Screens.open(summary);
        upload.findViewById(R.id.update_submit_btn).performClick();
        // Submit goes to the server, so the stored report and upload are read only after the
        // summary has finished.
        TestApp.idleUntil(upload::isFinishing);
        assertEquals("label", Report.lastReport().getAsJsonArray("images").get(0).getAsJsonObject().get("tag").getAsString());
        assertEquals("Label is crooked", lastUpload().get("comment").getAsString());

        // Robolectric does not deliver results, so they are passed back up the chain by hand:
        // summary to photo screen, then photo screen to report. The tick on the report depends on
        // the photo screen's result.
        shadowOf(photos).receiveResult(summary, shadowOf(upload).getResultCode(), shadowOf(upload).getResultIntent());
        shadowOf(report).receiveResult(photosIntent, shadowOf(photos).getResultCode(), shadowOf(photos).getResultIntent());
        assertEquals(View.VISIBLE, report.findViewById(R.id.tick_second).getVisibility());
    }

    /**
     * A photo picked while offline is marked failed and keeps Submit off; back online, tapping
     * its status on the upload summary sends it again and Submit comes on.
     */
    @Test
    public void failedUploadIsRetriedFromSummary() {
        ReportFakeActivity report = Report.reportNow("4");
        report.findViewById(R.id.row_second).performClick();
        ActivityPurchaseDetails photos = Screens.open(shadowOf(report).getNextStartedActivity());
        // Setting the active network to null makes the app see no connection. The previous
        // NetworkInfo is kept so it can be restored.
        ConnectivityManager connectivity = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo online = connectivity.getActiveNetworkInfo();
        shadowOf(connectivity).setActiveNetworkInfo(null);
        pickPhoto(photos);
        // Checked straight away with no wait, so the failed status must already be set when the
        // pick returns.
        assertEquals("failed", ApplicationController.getInstance().getStringMap().get("label"));
        shadowOf(connectivity).setActiveNetworkInfo(online);

        // The network is restored before the summary opens, so only the retry can succeed, not the
        // original pick.
        UploadActivity upload = Screens.open(done(photos));
        View submit = upload.findViewById(R.id.update_submit_btn);
        assertFalse(submit.isClickable());
        RecyclerView rows = upload.findViewById(R.id.recycler_view);
        // Laying out the list creates the first row's view holder, so its status icon can be
        // clicked.
        rows.measure(0, 0);
        rows.layout(0, 0, 480, 2000);
        rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.upload_status_icon).performClick();
        // Submit only becomes clickable after the retried upload. The upload must then carry the
        // same ir_id as the report.
        TestApp.idleUntil(submit::isClickable);
        assertEquals("uploaded", ApplicationController.getInstance().getStringMap().get("label"));
        assertEquals(Report.lastReport().get("ir_id").getAsString(), lastUpload().get("ir_id").getAsString());
    }
}
