/*
 * Holds the names shared by the provider and the database helper: the authority, the restaurant
 * path and the URIs built from them, the MIME types, and the table and column names, so both sides
 * use one spelling.
 */
package com.fenviza.inrestoc.provider;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.net.Uri;
import android.provider.BaseColumns;

public class FenviZaContract {

    public static final String CONTENT_AUTHORITY = "com.fenviza.inrestoc";

    public static final Uri BASE_CONTENT_URI = Uri.parse("content://"+CONTENT_AUTHORITY);

    public static final String PATH_RESTAURANT = "restaurant";

    public static final class Restaurant implements BaseColumns
    {
        public static final Uri CONTENT_URI = BASE_CONTENT_URI.buildUpon().appendPath(PATH_RESTAURANT).build();

        /**
         * Evaluates to "vnd.android.cursor.dir/com.fenviza.inrestoc/restaurant".
         */
        public static final String CONTENT_TYPE = ContentResolver.CURSOR_DIR_BASE_TYPE +"/"+CONTENT_AUTHORITY+
                "/"+PATH_RESTAURANT;

        /**
         * Single-row MIME type, vnd.android.cursor.item/com.fenviza.inrestoc/restaurant; the
         * provider's getType does not return it.
         */
        public static final String CONTENT_ITEM_TYPE = ContentResolver.CURSOR_ITEM_BASE_TYPE +"/"+CONTENT_AUTHORITY+
                "/"+PATH_RESTAURANT;

        public static final String TABLE_NAME = "restaurant";

        public static final String COLUMN_REST_NAME = "rest_name";

        /**
         * Appends the id as the last path segment, so 7 becomes .../restaurant/7.
         */
        public static Uri buildRestaurantUri(long id)
        {
            return ContentUris.withAppendedId(CONTENT_URI,id);
        }
    }


}
