/*
 * Opens PlaceSearchActivity with an Address extra under "data" and checks the venue list it builds
 * around that position. The list is polled until it holds more than two items, and must then hold
 * seven. Position 2 is expected to be the nearest venue. Clicking it must finish with RESULT_OK
 * and a Venue extra under "data" carrying the same name.
 */
package com.app.chkfake.report;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.chkfake.TestApp;
import com.app.chkfake.incidentreporting.foursquare.PlaceSearchActivity;
import com.app.chkfake.incidentreporting.foursquare.Venue;
import com.traceology.delarue.R;

import java.util.Locale;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PlaceSearchTest {

    /**
     * Opened at an address in Pune, the search lists the place itself, "set store location" and
     * the venues nearest to it; tapping one hands it back.
     */
    @Test
    public void venuesNearPositionArePickedFrom() {
        // Calling server() first ensures the stub server is running before the activity starts its
        // venue query.
        TestApp.server();
        Address at = new Address(Locale.ENGLISH);
        at.setLatitude(18.5204);
        at.setLongitude(73.8567);
        at.setAddressLine(0, "Shivajinagar, Pune, Maharashtra 411005, India");
        at.setLocality("Pune");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PlaceSearchActivity.class).putExtra("data", at);
        PlaceSearchActivity search = Robolectric.buildActivity(PlaceSearchActivity.class, intent).setup().get();
        RecyclerView list = search.findViewById(R.id.venues_recycler_view);
        // The first two positions (the place itself and the set-store-location entry) exist before
        // any venue arrives. Waiting for more than two items is what shows the venues have loaded.
        TestApp.idleUntil(() -> list.getAdapter().getItemCount() > 2);
        assertEquals(7, list.getAdapter().getItemCount());

        // RecyclerView only creates view holders during layout, so it is measured and laid out on
        // a tall area before findViewHolderForAdapterPosition can return the third row.
        list.measure(0, 0);
        list.layout(0, 0, 480, 2000);
        RecyclerView.ViewHolder nearest = list.findViewHolderForAdapterPosition(2);
        assertEquals("Wellness Pharmacy", ((TextView) nearest.itemView.findViewById(R.id.location_name_tv)).getText().toString());
        nearest.itemView.performClick();
        // The click hands the venue back as the activity's result; no finish is awaited because
        // the result is read straight from the shadow.
        assertEquals(Activity.RESULT_OK, shadowOf(search).getResultCode());
        assertEquals("Wellness Pharmacy", ((Venue) shadowOf(search).getResultIntent().getSerializableExtra("data")).getName());
    }
}
