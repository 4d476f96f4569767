package com.fenviza.inrestoc.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

public class FenviZaContentProvider extends ContentProvider{
    /**
     * Code the matcher returns for the restaurant directory URI; a URI that matches nothing gives
     * UriMatcher.NO_MATCH and falls to the default branches.
     */
    private static final int RESTAURANT = 100;
    private static final UriMatcher sUriMatcher = buildUriMatcher();
    private static final SQLiteQueryBuilder sRestaurantQueryBuilder = new SQLiteQueryBuilder();
    private FenviZaDatabase mDBOpenHelper;


    /**
     * Built once for the class with one entry, the authority plus the plain restaurant path and no
     * wildcard, so a URI such as restaurant/5 yields NO_MATCH.
     */
    private static UriMatcher buildUriMatcher()
    {
        final UriMatcher textMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        final String authority = FenviZaContract.CONTENT_AUTHORITY;

        textMatcher.addURI(authority,FenviZaContract.PATH_RESTAURANT,RESTAURANT);

        return textMatcher;
    }
    @Override
    public boolean onCreate() {
        // Only builds the helper; the database file is opened or created by the first
        // getReadableDatabase or getWritableDatabase call below.
        mDBOpenHelper = new FenviZaDatabase(getContext());
        return true;
    }

    @Override
    public String getType(Uri uri) {
        final int match = sUriMatcher.match(uri);
        switch (match)
        {
            case RESTAURANT:
                return FenviZaContract.Restaurant.CONTENT_TYPE;
            default:
                throw  new UnsupportedOperationException("Unknown uri :"+uri);
        }
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor retCursor;
        SQLiteDatabase db = mDBOpenHelper.getReadableDatabase();
        final int match = sUriMatcher.match(uri);
        switch (match)
        {
            case RESTAURANT:
                 retCursor = db.query(FenviZaContract.Restaurant.TABLE_NAME,projection,selection,selectionArgs,
                         null,null,sortOrder);
                // Ties the cursor to the URI that insert, bulkInsert, update and delete notify, so
                // observers of this cursor learn when rows change.
                retCursor.setNotificationUri(getContext().getContentResolver(),uri);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri :"+uri);

        }

        return  retCursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        SQLiteDatabase sqLiteDatabase = mDBOpenHelper.getWritableDatabase();

        final int match = sUriMatcher.match(uri);
        Uri retUri;
        switch (match)
        {
            case RESTAURANT:
                   long id = sqLiteDatabase.insert(FenviZaContract.Restaurant.TABLE_NAME,null,values);
                    // SQLiteDatabase.insert returns -1 when the row is rejected, for example when
                    // rest_name is missing and the NOT NULL constraint fails; here that becomes an
                    // SQLException.
                    if (id > 0)
                    {
                         retUri =  FenviZaContract.Restaurant.buildRestaurantUri(id);

                    }else {
                        throw new SQLException("Failed to insert row into "+uri);
                    }
                    getContext().getContentResolver().notifyChange(uri,null);
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri :"+uri);

        }

        return  retUri;
    }

    @Override
    public int bulkInsert(Uri uri, ContentValues[] values) {
        final int match;
        long returnCount=0;
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
            match = sUriMatcher.match(uri);
        switch (match)
        {
            case RESTAURANT:
                   // All rows go into one transaction, so a batch is committed together rather
                   // than row by row.
                   db.beginTransaction();

                    for (ContentValues value: values)
                    {
                        long id = db.insert(FenviZaContract.Restaurant.TABLE_NAME,null,value);
                        // A rejected row is skipped and not counted; the rest of the batch still
                        // commits.
                        if (id != -1)
                        {
                            returnCount++;
                        }
                    }
                    db.setTransactionSuccessful();
                    db.endTransaction();

                    if (returnCount > 0)
                    {
                        getContext().getContentResolver().notifyChange(uri,null);
                    }

                break;

            default:
                // The base ContentProvider implementation calls insert once per element, and
                // insert throws for an unmatched URI.
                returnCount = super.bulkInsert(uri, values);
                break;
        }

        return (int) returnCount;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        int retVal;

        final int match = sUriMatcher.match(uri);
        switch (match)
        {
            case RESTAURANT:

                // A null selection deletes every row; the result is the number of rows removed.
                retVal = db.delete(FenviZaContract.Restaurant.TABLE_NAME,selection,selectionArgs);
                if (retVal>0)
                {
                    getContext().getContentResolver().notifyChange(uri,null);
                }
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri :"+uri);


        }
        return retVal;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        SQLiteDatabase db = mDBOpenHelper.getWritableDatabase();
        final int match = sUriMatcher.match(uri);
        int retVal;
        switch (match)
        {
            case RESTAURANT:

                // A null selection updates every row of the table.
                retVal = db.update(FenviZaContract.Restaurant.TABLE_NAME,values,selection,selectionArgs);
                if (retVal != 0)
                {
                    getContext().getContentResolver().notifyChange(uri,null);
                }
                break;

            default:
                throw new UnsupportedOperationException("Unknown uri :"+uri);
        }
        return retVal;
    }
}
