/*
 * Reads and writes the local country list kept in tbl_country of the database built by
 * DatabaseHelper. The constructor opens one database handle, and each lookup queries it, copies
 * columns into CountryResponse.ResultEntity objects or a single string, and closes its cursor in
 * finally. saveCountries is the only writer: inside one transaction it upserts each country by
 * country_id, queues an icon preload, then deletes rows whose phone code was not in the list.
 * Lookups catch every exception, so a failed query yields an empty list or an empty string instead
 * of an error.
 */
package com.app.chkfake.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.database.sqlite.SQLiteDatabase;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;

import com.app.chkfake.beans.countrybean.CountryResponse;
import com.app.chkfake.utils.AppUtils;
import com.app.chkfake.utils.DebugLog;

import java.util.ArrayList;

public class CountryDao extends BaseDao {
    private static final String TAG = "b";
    private Context context = null;
    /**
     * One handle from the shared helper, opened in the constructor and used for reads and for the
     * writes in saveCountries; nothing here closes it.
     */
    SQLiteDatabase db = null;


    /**
     * Opens the database at once, so creating a CountryDao can trigger table creation or upgrade
     * in DatabaseHelper.
     */
    public CountryDao(Context context) {
        this.context = context;
        db = openReadableDatabase();
    }

    /* Fetch the list of countries*/
    public ArrayList<CountryResponse.ResultEntity> getActiveCountries() {
        ArrayList<CountryResponse.ResultEntity> countriesList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Only rows whose country_is_active is the text "1" match; the column is TEXT, so the
            // comparison is textual.
            cursor = db.query("tbl_country", null, "country_is_active=?", new String[]{"1"},
                    null, null, null);

            // Writes every row to standard output before reading; dumpCursor restores the cursor
            // position afterwards.
            DatabaseUtils.dumpCursor(cursor);

            if (cursor != null) {
                // On an empty result isAfterLast is already true, so the loop never runs and the
                // list stays empty.
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CountryResponse.ResultEntity countryObject = new CountryResponse.ResultEntity();
                    // getColumnIndex returns -1 for an unknown column and getString then throws,
                    // which the catch turns into a shorter or empty list.
                    countryObject.setCountryId(cursor.getString(cursor.getColumnIndex("country_id")));
                    countryObject.setCountryName(cursor.getString(cursor.getColumnIndex("country_name")));
                    countryObject.setIconPath(cursor.getString(cursor.getColumnIndex("country_image")));
                    countryObject.setIsActive(cursor.getString(cursor.getColumnIndex("country_is_active")));
                    countryObject.setIsDeleted(cursor.getString(cursor.getColumnIndex("country_is_deleted")));
                    countryObject.setPhonecode(cursor.getString(cursor.getColumnIndex("country_code")));

                    countriesList.add(countryObject);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return countriesList;
    }

    /*Search countries by short form*/
    public ArrayList<CountryResponse.ResultEntity> searchByShortForm(String With_short_form) {
        ArrayList<CountryResponse.ResultEntity> countriesList = new ArrayList<>();
        Cursor cursor = null;
        try {
            // Prefix match: an argument of "in" becomes the pattern "IN%", returning every country
            // whose short_form starts that way, active or not; a null argument throws in
            // toUpperCase and yields an empty list.
            cursor = db.query("tbl_country", null, "short_form" +
                            " Like ?", new String[]{With_short_form.toUpperCase() + "%"},
                    null, null, null);

            if (cursor != null) {
                cursor.moveToFirst();
                while (!cursor.isAfterLast()) {
                    CountryResponse.ResultEntity countryObject = new CountryResponse.ResultEntity();
                    countryObject.setCountryId(cursor.getString(cursor.getColumnIndex("country_id")));
                    countryObject.setCountryName(cursor.getString(cursor.getColumnIndex("country_name")));
                    countryObject.setIconPath(cursor.getString(cursor.getColumnIndex("country_image")));
                    countryObject.setIsActive(cursor.getString(cursor.getColumnIndex("country_is_active")));
                    countryObject.setIsDeleted(cursor.getString(cursor.getColumnIndex("country_is_deleted")));
                    countryObject.setPhonecode(cursor.getString(cursor.getColumnIndex("country_code")));

                    countriesList.add(countryObject);
                    cursor.moveToNext();
                }
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return countriesList;
    }

    public String getCountryCodeById(String countryId) {
        String countryCode = "";
        Cursor cursor = null;
        try {
            cursor = db.query("tbl_country", null, "country_id" + "=?", new String[]{countryId},
                    null, null, null);
            DatabaseUtils.dumpCursor(cursor);
            // With no matching row the empty string is kept; if several rows share the id, the
            // first row returned supplies the code.
            if (cursor != null && cursor.moveToFirst()) {
                countryCode = cursor.getString(cursor.getColumnIndex("country_code"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return countryCode;
    }

    public String getCountryIdByName(String countryName) {
        String countryId = "";
        Cursor cursor = null;
        try {
            cursor = db.query("tbl_country", null, "country_name" + "=?", new String[]{countryName},
                    null, null, null);
            if (cursor != null) {
                // moveToFirst's result is not checked: with no matching name getString throws, the
                // exception is printed, and the empty string is returned.
                cursor.moveToFirst();
                countryId = cursor.getString(cursor.getColumnIndex("country_id"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return countryId;
    }

    public String getCountryImageById(String countryId) {
        String countryImage = "";
        Cursor cursor = null;
        try {
            cursor = db.query("tbl_country", null, "country_id" + "=?", new String[]{countryId},
                    null, null, null);
            if (cursor != null) {
                // As in getCountryIdByName, an unknown id ends in a caught exception and an empty
                // string.
                cursor.moveToFirst();
                countryImage = cursor.getString(cursor.getColumnIndex("country_image"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }
        }
        return countryImage;
    }

    public String getCountryNameById(String countryId) {
        String countryName = "";
        Cursor cursor = null;
        try {
            cursor = db.query("tbl_country", null, "country_id" + "=?", new String[]{countryId},
                    null, null, null);
            if (cursor != null) {
                cursor.moveToFirst();
                countryName = cursor.getString(cursor.getColumnIndex("country_name"));
            }

        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (cursor != null) {
                cursor.close();
            }

        }
        return countryName;
    }

    // Saves the list of countries into tbl_country and removes countries missing from the list
    public synchronized void saveCountries(ArrayList<CountryResponse.ResultEntity> resultEntities) {
        // Comma-separated phone codes of every received country, e.g. "91,1,44,", later used to
        // prune rows.
        String codes = "";
        CountryResponse.ResultEntity response = null;
        // All upserts and the delete share one transaction; endTransaction commits only if
        // setTransactionSuccessful was reached and rolls back otherwise.
        db.beginTransaction();
        long rowId;
        try {
            for (int i = 0, l = resultEntities.size(); i < l; i++) {
                response = resultEntities.get(i);
                // Queues a Glide download of the icon into its disk cache so later loads of the
                // same path can be served from cache; the row is written whatever the preload's
                // outcome.
                RequestOptions options = new RequestOptions()
                        .diskCacheStrategy(DiskCacheStrategy.ALL);
                com.bumptech.glide.Glide.with(context).load(response.getIconPath())
                        .apply(options).preload();

                ContentValues values = new ContentValues();
                values.put("country_id", response.getCountryId());
                values.put("short_form", response.getShort_form());
                values.put("country_image", response.getIconPath());
                values.put("country_is_active", response.getIsActive());
                values.put("country_is_deleted", response.getIsDeleted());
                // A null country name throws here and, through the outer catch, rolls back the
                // whole batch.
                values.put("country_name", AppUtils.capitalize(response.getCountryName().toLowerCase()));
                values.put("country_code", response.getPhonecode());
                // Codes are appended without quotes, so they enter the delete clause below as bare
                // SQL literals.
                codes = codes + response.getPhonecode() + ",";
                // Update first and insert only when no row had this country_id, since the table
                // enforces no uniqueness on that column.
                if (db.update("tbl_country", values, "country_id=?", new String[]{response.getCountryId()}) == 0) {
                    rowId = db.insert("tbl_country", null, values);
                    DebugLog.info(TAG, "Inserted/Updated :- " + rowId);
                }
            }

            try {
                // Drops the trailing comma; with an empty list substring(0, -1) throws, the inner
                // catch skips the delete, and existing rows survive.
                String where = "country_code not in(" + codes.substring(0, codes.length() - 1) + ")";
                db.delete("tbl_country", where, null);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Reached even when the delete failed, so the upserts are still committed.
            db.setTransactionSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            db.endTransaction();
        }
    }



    /* Open readable database reference. */
    public SQLiteDatabase openReadableDatabase() {
        // Every call goes through the single DatabaseHelper instance, so all CountryDao objects
        // share one underlying database.
        return DatabaseHelper.getInstance(context).getReadableDatabase();
    }
}
