/*
 * Content URIs for the four tables served by UserProvider; each path segment matches both a
 * UriMatcher entry and a table name there, and the authority must equal the one UserProvider
 * registers.
 */
package com.app.chkfake.database;

import android.net.Uri;
import android.provider.BaseColumns;

/**
 * Content URIs of the user provider's tables.
 */
public final class DataContract implements BaseColumns{

    public DataContract() {}

    /**
     * Passing this to query, insert, update or delete targets the categories table.
     */
    public static final Uri CATEGORIES_URI = Uri.parse("content://com.chkfake.database.provider.Usercom.traceology.delarue/categories");


    public static final Uri TOP_VERIFIED_URI = Uri.parse("content://com.chkfake.database.provider.Usercom.traceology.delarue/top_verified");

    public static final Uri RECENTLY_ADDED_URI = Uri.parse("content://com.chkfake.database.provider.Usercom.traceology.delarue/recently_added");

    public static final Uri BANNER_IMAGES_URI = Uri.parse("content://com.chkfake.database.provider.Usercom.traceology.delarue/banner_images");

}
