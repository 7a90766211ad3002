/*
 * Creates and versions chkfake.db, holding the single tbl_country table that CountryDao reads and
 * writes; getInstance hands out one shared helper.
 */
package com.app.chkfake.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.app.chkfake.utils.DebugLog;

public class DatabaseHelper extends SQLiteOpenHelper {
    private static final String TAG = DatabaseHelper.class.getSimpleName();
    private static final String DATABASE_NAME = "chkfake.db";
    /**
     * Raising this number makes the next open run onUpgrade, which discards every stored country
     * row.
     */
    private static final int DATABASE_VERSION = 2;
    private static DatabaseHelper instance;

    private DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
        DebugLog.debug(TAG, "DatabaseHelper Constructor called");
    }

    /**
     * Synchronized lazy creation keeps one helper per process; the context of the first caller is
     * the one passed to SQLiteOpenHelper.
     */
    public static synchronized DatabaseHelper getInstance(Context con) {
        if (instance == null) {
            instance = new DatabaseHelper(con);
        }
        return instance;
    }

    @Override
    public void onCreate(SQLiteDatabase db){
        // _id is the only key; country_id is not unique, so uniqueness rests on the
        // update-then-insert in CountryDao.saveCountries.
        db.execSQL("CREATE TABLE " + "tbl_country" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, country_id TEXT, country_name TEXT, short_form TEXT," +
                "country_image TEXT, country_is_active TEXT, country_is_deleted TEXT, country_code TEXT)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int arg1, int arg2) {
        DebugLog.debug(TAG, "DatabaseHelper onUpgrade called");
        // Upgrading drops the table with its data and rebuilds the same schema as onCreate.
        db.execSQL("DROP TABLE IF EXISTS " + "tbl_country");
        db.execSQL("CREATE TABLE " + "tbl_country" + "(_id INTEGER PRIMARY KEY AUTOINCREMENT, country_id TEXT, country_name TEXT, short_form TEXT," +
                "country_image TEXT, country_is_active TEXT, country_is_deleted TEXT, country_code TEXT)");
    }
}
