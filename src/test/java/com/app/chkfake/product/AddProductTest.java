/*
 * Opens AddProductActivity for signed-in user 1001 and submits the form. A filled brand and
 * description must add a suggestion record on the server and close the screen. A missing
 * description must put an error on that field only and send nothing.
 */
package com.app.chkfake.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.widget.EditText;

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.AddProductActivity;
import com.google.gson.JsonObject;
import com.traceology.delarue.R;

import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Suggesting a product that search did not find (the screen as the search's "add product" opens
 * it).
 */
@RunWith(RobolectricTestRunner.class)
public class AddProductTest {

    private AddProductActivity screen;
    private EditText brand;
    private EditText description;

    @Before
    public void setUp() {
        TestApp.server();
        Shop.signIn("1001");
        screen = Robolectric.buildActivity(AddProductActivity.class).setup().get();
        // Waits for the form to be laid out before its fields are looked up.
        assertTrue(TestApp.idleUntil(() -> screen.findViewById(R.id.brand_ed) != null));
        brand = screen.findViewById(R.id.brand_ed);
        description = screen.findViewById(R.id.description_ed);
    }

    @Test
    public void suggestionReachesTheServer() {
        brand.setText("Zebra Balm");
        description.setText("Striped lip balm, 10 g");
        screen.findViewById(R.id.submit_button_tv).performClick();

        // The screen finishing marks the send as done, and the newest suggestion record is read
        // from the end of the list.
        assertTrue(TestApp.idleUntil(screen::isFinishing));
        List<JsonObject> suggestions = TestApp.server().state().records("suggestion");
        JsonObject sent = suggestions.get(suggestions.size() - 1);
        assertEquals("Zebra Balm", sent.get("brand_name").getAsString());
        assertEquals("Striped lip balm, 10 g", sent.get("description").getAsString());
        // The test types no country, yet the record must carry 99.
        assertEquals("99", sent.get("country_id").getAsString());
    }

    @Test
    public void missingDescriptionSendsNothing() {
        // The count is taken first, so records already on the server do not affect the check.
        int before = TestApp.server().state().records("suggestion").size();
        brand.setText("Zebra Balm");
        screen.findViewById(R.id.submit_button_tv).performClick();

        assertEquals(screen.getString(R.string.description_empty), description.getError().toString());
        assertNull(brand.getError());
        // A full second has to pass with no new record. The wait returning false means nothing was
        // sent.
        assertFalse(TestApp.idleUntil(1000, () -> TestApp.server().state().records("suggestion").size() > before));
        assertFalse(screen.isFinishing());
    }
}
