/*
 * Serves the categories, top_verified, recently_added and banner_images tables of users.db as a
 * ContentProvider. Each URI is matched to a code by uriMatcher, and query, insert, update and
 * delete map that code to a table name, throwing IllegalArgumentException for anything else.
 * Writes call notifyChange, and query attaches its URI to the returned cursor so observers of that
 * URI hear about later writes. call adds a "saveOrUpdate" path that takes the table name and
 * values from a Bundle and inserts, falling back to an update by _id. dbHelper is built in
 * onCreate and every other method depends on it.
 */
package com.app.chkfake.database;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;

import com.traceology.delarue.R;

import java.util.Set;

public class UserProvider extends ContentProvider {

    /**
     * Codes returned by uriMatcher for the four table paths; any other URI yields NO_MATCH.
     */
    private static final int CATEGORY = 1;
    private static final int TOP_VERIFIED = 2;
    private static final int RECENTLY_ADDED = 3;
    private static final int BANNER_IMAGES= 4;

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
    static {
        // Must equal the authority in DataContract's URIs, or those URIs never match.
        String authority = "com.chkfake.database.provider.Usercom.traceology.delarue";
        uriMatcher.addURI(authority, "categories", CATEGORY);
        uriMatcher.addURI(authority, "top_verified", TOP_VERIFIED);
        uriMatcher.addURI(authority, "recently_added", RECENTLY_ADDED);
        uriMatcher.addURI(authority, "banner_images", BANNER_IMAGES);
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        // The base implementation calls insert once per element, so every row gets the same URI
        // check and notification.
        return super.bulkInsert(uri, values);
    }

    @Override
    public Bundle call(String method, String arg, Bundle extras) {
        // Only "saveOrUpdate" is handled; any other method name returns null without touching the
        // database.
        if("saveOrUpdate".equals(method)){
            // extras must be non-null, and the table name is taken from it as given, without
            // matching against the four known tables.
            String tableName = extras.getString("tablename");

            ContentValues values = new ContentValues();
            Bundle valueBundle = extras.getBundle("values");
            if(valueBundle != null){
                values = new ContentValues();
                Set<String> keys = valueBundle.keySet();
                for (String key : keys) {
                    // Every entry is read with getString, so a value stored in the Bundle as
                    // another type arrives as null.
                    values.put(key, valueBundle.getString(key));
                }
            }

            SQLiteDatabase db = dbHelper.getWritableDatabase();

            // CONFLICT_IGNORE makes a row that breaks a constraint, such as an existing cat_id
            // primary key, return -1 instead of throwing.
            int nId = (int)db.insertWithOnConflict( tableName, null, values, SQLiteDatabase.CONFLICT_IGNORE );

            if(nId == -1){
                // In the case when no row ids had been generated
                // Lets update the record instead

                // The plan is simple.. lets count on the "_id" column value
                // and update the record where "_id" equal to that of inserted record
                String row_id = values.getAsString("_id" );
                // The match uses _id from the values; if it is absent the clause becomes
                // "_id=null", which matches no row, so the exception below follows. On success nId
                // holds the number of rows updated, e.g. 1, which then ends the notified URI.
                nId = db.update(
                        tableName,
                        values, "_id" + "=" + row_id, null );
            }

            if ( nId > 0 ) {
                Uri insertedUri = ContentUris.withAppendedId(Uri.parse("content://com.chkfake.database.provider.Usercom.traceology.delarue/" + tableName), nId);

                getContext().getContentResolver().notifyChange(insertedUri, null);
            } else {
                throw new SQLException("Failed to insert row into " + null);
            }
            // Returns null on success as well, so callers get no result Bundle.
            return null;
        }
        return null;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        // Get access to the database and write to it
        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // The initial value is always replaced, since every case not matched throws.
        String tableName = "categories";

        switch (uriMatcher.match(uri)){
            case CATEGORY:
                tableName = "categories";
                break;

            case TOP_VERIFIED:
                tableName = "top_verified";
                break;

            case RECENTLY_ADDED:
                tableName = "recently_added";
                break;
            case BANNER_IMAGES:
                tableName = "banner_images";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // A null selection deletes every row of the table.
        int rowsDeleted = database.delete(tableName, selection, selectionArgs);

        /* Notify all listeners that the data at the given URI has changed */
        getContext().getContentResolver().notifyChange(uri, null);

        /* Return the number of rows deleted */
        return rowsDeleted;
    }

    @Override
    public String getType(Uri uri) {
        // The switch has only a default branch, so every URI, matched or not, throws.
        int matchcode = uriMatcher.match(uri);

        switch(matchcode){

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {

        // Check to see if matches our restricted TABLE constraint.
        if (uriMatcher.match(uri) != CATEGORY && uriMatcher.match(uri) != TOP_VERIFIED && uriMatcher.match(uri) != RECENTLY_ADDED && uriMatcher.match(uri) != BANNER_IMAGES) {
            throw new IllegalArgumentException("Unknown URI " + uri);
        }

        ContentValues localValues;

        if (values != null)
        {
            // The values are copied, so the caller's object is left as it was; a null argument
            // becomes an empty set.
            localValues = new ContentValues(values);
        }
        else
        {
            localValues = new ContentValues();
        }

        String tableName = "categories";

        switch (uriMatcher.match(uri)){
            case CATEGORY:
                tableName = "categories";
                break;

            case TOP_VERIFIED:
                tableName = "top_verified";
                break;

            case RECENTLY_ADDED:
                tableName = "recently_added";
                break;
            case BANNER_IMAGES:
                tableName = "banner_images";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        SQLiteDatabase database = dbHelper.getWritableDatabase();

        // For tables keyed by an INTEGER PRIMARY KEY the row id equals that key, e.g. inserting
        // cat_id 7 returns 7 and the URI .../categories/7.
        long rowId = database.insert(tableName, null, localValues);

        // Only a positive row id counts as success; the -1 of a failed insert falls through to the
        // exception.
        if (rowId > 0)
        {
            Uri insertUri = ContentUris.withAppendedId(uri, rowId);
            getContext().getContentResolver().notifyChange(insertUri, null);
            return insertUri;
        }

        throw new SQLException("Failed to insert row into " + uri);
    }

    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened, created or upgraded on the first
        // getReadableDatabase or getWritableDatabase call.
        dbHelper = new UserDbHelper(getContext());
        return true;
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {

        SQLiteQueryBuilder builder = new SQLiteQueryBuilder();

        Cursor cursorToReturn = null;
        switch (uriMatcher.match(uri)){
            case CATEGORY:
                // A sortOrder of "Y" in any case is a flag: selection is then run as a whole SQL
                // statement with selectionArgs bound, and projection is ignored, e.g. selection
                // "SELECT * FROM categories WHERE isAvailable=?" with args {"1"}.
                if(sortOrder!= null && sortOrder.equalsIgnoreCase("Y")){
                    cursorToReturn = dbHelper.getReadableDatabase().rawQuery(selection, selectionArgs);

                } else {
                    // Otherwise the builder limits the query to this table and sortOrder becomes
                    // the ORDER BY clause.
                    builder.setTables("categories");
                    cursorToReturn = builder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

                }
                break;

            case TOP_VERIFIED:
                if(sortOrder!= null && sortOrder.equalsIgnoreCase("Y")){
                    cursorToReturn = dbHelper.getReadableDatabase().rawQuery(selection, selectionArgs);

                } else {
                    builder.setTables("top_verified");
                    cursorToReturn = builder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

                }
                break;

            case RECENTLY_ADDED:
                if(sortOrder!= null && sortOrder.equalsIgnoreCase("Y")){
                    cursorToReturn = dbHelper.getReadableDatabase().rawQuery(selection, selectionArgs);

                } else {
                    builder.setTables("recently_added");
                    cursorToReturn = builder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

                }
                break;
            case BANNER_IMAGES:
                if(sortOrder!= null && sortOrder.equalsIgnoreCase("Y")){
                    cursorToReturn = dbHelper.getReadableDatabase().rawQuery(selection, selectionArgs);

                } else {
                    builder.setTables("banner_images");
                    cursorToReturn = builder.query(dbHelper.getReadableDatabase(), projection, selection, selectionArgs, null, null, sortOrder);

                }
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        // Ties the cursor to the requested URI so a notifyChange from insert, update, delete or
        // call reaches its observers.
        cursorToReturn.setNotificationUri(getContext().getContentResolver(), uri);

        return cursorToReturn;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        // Get access to the database and write to it
        SQLiteDatabase database = dbHelper.getWritableDatabase();
        String tableName = "categories";

        switch (uriMatcher.match(uri)){
            case CATEGORY:
                tableName = "categories";
                break;

            case TOP_VERIFIED:
                tableName = "top_verified";
                break;

            case RECENTLY_ADDED:
                tableName = "recently_added";
                break;
            case BANNER_IMAGES:
                tableName = "banner_images";
                break;

            default:
                throw new IllegalArgumentException("Unknown URI " + uri);
        }

        /* Perform the update and store the number of items updated */
        int itemsUpdated = database.update(tableName, values, selection, selectionArgs);

        // Notifies even when no row changed.
        getContext().getContentResolver().notifyChange(uri, null);

        /* Return the number of items updated */
        return itemsUpdated;
    }

    /**
     * Assigned in onCreate, which Android runs before any other provider call.
     */
    private UserDbHelper dbHelper;

    /**
     * Database helper class for the users database
     */
    private static class UserDbHelper extends SQLiteOpenHelper {

        /**
         * Constructor for UserDbHelper.
         *
         * @param context Current context to operate in.
         */
        UserDbHelper(Context context) {
            // The version comes from a string resource; a value that is not an integer throws
            // NumberFormatException when the helper is built.
            super(context, "users.db", null, Integer.parseInt(context.getString(R.string.database_version)));
        }

        @Override
        public void onCreate(SQLiteDatabase db) {
            // Each table is dropped before it is created, which finds nothing when onCreate runs
            // on a new database file.
            db.execSQL("DROP TABLE IF EXISTS categories");
            // cat_id is the primary key; _id is a plain integer column, which the update in call
            // matches on.
            final String SQL_CREATE_WEATHER_TABLE = "CREATE TABLE categories (" +
                    "_id INTEGER," +
                    "cat_id INTEGER PRIMARY KEY," +
                    "cat_name TEXT," +
                    "cat_icon_path TEXT," +
                    "sequence INTEGER," +
                    "isAvailable INTEGER);";
            db.execSQL(SQL_CREATE_WEATHER_TABLE);

            db.execSQL("DROP TABLE IF EXISTS top_verified");
            // product_id is the key, so inserting an existing product_id conflicts.
            final String SQL_CREATE_WEATHER_TABLE2 = "CREATE TABLE top_verified (" +
                    "_id INTEGER," +
                    "product_id INTEGER PRIMARY KEY," +
                    "product_name TEXT," +
                    "brand_id INTEGER," +
                    "brand_name TEXT," +
                    "image_path TEXT," +
                    "model_number TEXT," +
                    "sequence INTEGER," +
                    "thumbnail TEXT);";
            db.execSQL(SQL_CREATE_WEATHER_TABLE2);

            db.execSQL("DROP TABLE IF EXISTS recently_added");
            // brand_id is the key, so inserting an existing brand_id conflicts.
            final String SQL_CREATE_WEATHER_TABLE3 = "CREATE TABLE recently_added (" +
                    "_id INTEGER," +
                    "brand_id INTEGER PRIMARY KEY," +
                    "brand_name TEXT," +
                    "sequence INTEGER," +
                    "brand_image_path TEXT);";
            db.execSQL(SQL_CREATE_WEATHER_TABLE3);

            db.execSQL("DROP TABLE IF EXISTS banner_images");
            // banner_id is the key; forward_to_link holds a string per banner.
            final String SQL_CREATE_WEATHER_TABLE4 = "CREATE TABLE banner_images (" +
                    "_id INTEGER," +
                    "banner_id INTEGER  PRIMARY KEY," +
                    "banner_text TEXT," +
                    "banner_image_path TEXT," +
                    "sequence INTEGER," +
                    "forward_to_link TEXT);";
            db.execSQL(SQL_CREATE_WEATHER_TABLE4);

        }

        @Override
        public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
            // Only logs: no table is dropped or changed, so existing rows and the old schema
            // remain after a version raise.
            Log.w("UsersProvider", "Upgrading database from version " + oldVersion + " to "
                    + newVersion + ", which will destroy all old data");
        }
    }

}
