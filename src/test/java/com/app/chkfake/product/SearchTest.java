/*
 * Drives text search from Home's search bar against the test server, with user 1001 signed in by
 * setUp. Setting the field's text alone brings suggestions, while the GO editor action runs a
 * product search. Tapping a suggestion loads the matching products, and tapping a product opens
 * its detail. Results sit in RecyclerViews, which have no row views until row() measures and lays
 * them out.
 */
package com.app.chkfake.product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.app.chkfake.TestApp;
import com.app.chkfake.activity.AddProductActivity;
import com.app.chkfake.activity.HomeActivity;
import com.app.chkfake.activity.ProductDetailActivity;
import com.app.chkfake.activity.SearchActivity;
import com.traceology.delarue.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/**
 * Text search from Home's search bar: suggestions while typing, products for a suggestion, the
 * product detail for a result.
 */
@RunWith(RobolectricTestRunner.class)
public class SearchTest {

    @Before
    public void setUp() {
        TestApp.server();
        Shop.signIn("1001");
    }

    @Test
    public void suggestionThenResultOpensProductDetail() {
        HomeActivity home = Robolectric.buildActivity(HomeActivity.class).setup().get();
        // Tapping Home's search field opens the search screen, whose own field has the same id.
        home.findViewById(R.id.fragment_home_auto_complete_tv).performClick();
        Intent opened = Shop.next(home, SearchActivity.class);
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class, opened).setup().get();
        TextView field = search.findViewById(R.id.fragment_home_auto_complete_tv);
        RecyclerView suggestions = search.findViewById(R.id.suggestion_recycler_view);
        RecyclerView products = search.findViewById(R.id.search_recycler_view);

        // No editor action is sent, so the suggestions come from typing alone.
        field.setText("parac");
        // The adapter may still be null until the first reply arrives, hence the null check.
        assertTrue(TestApp.idleUntil(() -> suggestions.getAdapter() != null && suggestions.getAdapter().getItemCount() > 0));
        RecyclerView.ViewHolder first = row(suggestions);
        assertEquals("Paracetamol 500 mg", ((TextView) first.itemView.findViewById(R.id.suggested_prod_name)).getText().toString());
        // Tapping a suggestion fills the product results list.
        first.itemView.performClick();

        assertTrue(TestApp.idleUntil(() -> products.getAdapter() != null && products.getAdapter().getItemCount() > 0));
        row(products).itemView.performClick();

        Intent next = shadowOf(search).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), next.getComponent().getClassName());
        // Paracetamol is product 1, passed under extra_string_name_key.
        assertEquals("1", next.getStringExtra("extra_string_name_key"));
    }

    @Test
    public void noResultOffersAddProduct() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView field = search.findViewById(R.id.fragment_home_auto_complete_tv);

        field.setText("zebra crossing");
        // GO on text that matches nothing brings a dialog whose OK opens the add-product screen.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);
        assertTrue(TestApp.idleUntil(() -> ShadowDialog.getLatestDialog() != null));
        ShadowDialog.getLatestDialog().findViewById(R.id.dialogTextViewOK).performClick();

        assertEquals(AddProductActivity.class.getName(),
                shadowOf(search).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldSearchesNothing() {
        SearchActivity search = Robolectric.buildActivity(SearchActivity.class).setup().get();
        TextView field = search.findViewById(R.id.fragment_home_auto_complete_tv);
        RecyclerView products = search.findViewById(R.id.search_recycler_view);

        // GO on an empty field starts no search.
        field.onEditorAction(EditorInfo.IME_ACTION_GO);

        // Within the 1000 timeout, neither a results adapter nor a dialog may appear, so idleUntil
        // has to return false.
        assertFalse(TestApp.idleUntil(1000, () -> products.getAdapter() != null || ShadowDialog.getLatestDialog() != null));
    }

    static RecyclerView.ViewHolder row(RecyclerView recycler) {
        // Raw ints as measure specs carry mode UNSPECIFIED with sizes 1080 and 1920. The layout
        // that follows creates the row views, without which findViewHolderForAdapterPosition
        // returns null.
        recycler.measure(1080, 1920);
        recycler.layout(0, 0, 1080, 1920);
        RecyclerView.ViewHolder holder = recycler.findViewHolderForAdapterPosition(0);
        assertNotNull(holder);
        return holder;
    }
}
