/*
 * Exercises the app's content provider through a ContentResolver on four DataContract URIs, each
 * with its own id column. For each table the test inserts two rows with reversed sequence values
 * and checks the sort order. It then deletes one row by id and counts what is left.
 */
package com.app.chkfake.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.database.Cursor;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class UserProviderTest {

    private static int count(ContentResolver resolver, Uri uri) {
        // The cursor is closed by try-with-resources, and the count is read before it closes.
        try (Cursor cursor = resolver.query(uri, null, null, null, null)) {
            return cursor.getCount();
        }
    }

    @Test
    public void insertsQueriesAndDeletesOnItsFourTables() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        Uri[] uris = {DataContract.CATEGORIES_URI, DataContract.TOP_VERIFIED_URI,
                DataContract.RECENTLY_ADDED_URI, DataContract.BANNER_IMAGES_URI};
        String[] keys = {"cat_id", "product_id", "brand_id", "banner_id"};
        for (int i = 0; i < uris.length; i++) {
            for (int id = 1; id <= 2; id++) {
                ContentValues values = new ContentValues();
                values.put(keys[i], id);
                // The sequence is 3 - id, so id 1 gets 2 and id 2 gets 1; sorted by sequence, id 2
                // must come first.
                values.put("sequence", 3 - id);
                resolver.insert(uris[i], values);
            }
            try (Cursor cursor = resolver.query(uris[i], null, null, null, "sequence")) {
                cursor.moveToFirst();
                assertEquals(2, cursor.getInt(cursor.getColumnIndex(keys[i])));
            }
            assertEquals(1, resolver.delete(uris[i], keys[i] + "=?", new String[]{"1"}));
            assertEquals(1, count(resolver, uris[i]));
        }
    }
}
