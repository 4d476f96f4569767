/*
 * Process-wide singleton that wraps DatabaseHelper and exposes insert, update, delete and query
 * helpers. The first getInstance call builds the helper, which creates the tables, and opens the
 * database handles; later calls ignore their context argument. Every method except getCartCount
 * uses the writable handle, and the bulk methods put all their rows in one transaction.
 */
package com.fenviza.inrestoc.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import java.util.Arrays;

public class DatabaseWrapper {

    /**
     * Static so every caller shares the same helper and handles; the private constructor sets them
     * once.
     */
    private static DatabaseWrapper mDatabaseWrapper;
    private static DatabaseHelper mDatabaseHelper = null;
    private static SQLiteDatabase mWritableDB = null;
    private static SQLiteDatabase mReadableDB = null;

    private String TAG = DatabaseWrapper.class.getName();

    private DatabaseWrapper(Context context) {
        mDatabaseHelper = new DatabaseHelper(context);
        mWritableDB = mDatabaseHelper.getWritableDatabase();
        mReadableDB = mDatabaseHelper.getReadableDatabase();
    }

    /**
     * Synchronized so two threads calling first at the same moment cannot build two helpers.
     */
    public synchronized static DatabaseWrapper getInstance(Context context) {
        if (mDatabaseWrapper == null)
            mDatabaseWrapper = new DatabaseWrapper(context);
        return mDatabaseWrapper;
    }

    /**
     * Empty input returns null, not an empty array. All rows share one transaction, so an
     * SQLException rolls back every row, and every id returned is then -1.
     */
    public long[] bulkInsert(String tableName, ContentValues[] values) {
        long[] rowIDs = null;
        if (values.length > 0) {
            rowIDs = new long[values.length];
            mWritableDB.beginTransaction();
            try {
                for (int i = 0; i < values.length; i++) {
                    rowIDs[i] = insert(tableName, values[i]);
                }
                // Without this mark, endTransaction rolls back every row inserted in the loop.
                mWritableDB.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.i(TAG, "Exception in insert ::::: " + e.getMessage());
                Arrays.fill(rowIDs, -1);
            } finally {
                mWritableDB.endTransaction();
            }
        }
        return rowIDs;
    }

    /**
     * Uses one transaction like bulkInsert, but if an SQLException escapes, the array is returned
     * without a reset: it keeps ids for rows before the failure and 0 for rows never reached,
     * although all were rolled back.
     */
    public long[] bulkInsertOrReplace(String tableName, ContentValues[] values) {
        long[] rowIDs = null;
        if (values.length > 0) {
            rowIDs = new long[values.length];
            mWritableDB.beginTransaction();
            try {
                for (int i = 0; i < values.length; i++) {
                    rowIDs[i] = insertorreplace(tableName,
                            values[i].getAsString("vLocalId"), values[i]);
                }
                mWritableDB.setTransactionSuccessful();
            } catch (SQLException e) {
                Log.i(TAG, "Exception in insert ::::: " + e.getMessage());
            } finally {
                mWritableDB.endTransaction();
            }
        }
        return rowIDs;
    }

    public long insert(String tableName, ContentValues contentValues) {
        // insertOrThrow raises SQLException instead of returning -1, which is what lets bulkInsert
        // catch a failure and roll back.
        return mWritableDB.insertOrThrow(tableName, null, contentValues);
    }

    /**
     * Inserts a row, replacing any existing row with a conflicting key.
     *
     * @param tableName
     * @param vLocalID
     * @param contentValues
     */
    public long insertorreplace(String tableName, String vLocalID,
                                ContentValues contentValues) {
        // CONFLICT_REPLACE deletes the clashing row and inserts a new one, so columns missing from
        // contentValues become NULL or default and the rowid changes.
        return mWritableDB.insertWithOnConflict(tableName, vLocalID,
                contentValues, SQLiteDatabase.CONFLICT_REPLACE);
    }

    public int update(String tableName, ContentValues contentValues,
                      String whereClause, String[] whereArgs) {
        return mWritableDB.update(tableName, contentValues, whereClause,
                whereArgs);
    }

    public long delete(String tableName, String whereClause, String[] whereArgs) {
        return mWritableDB.delete(tableName, whereClause, whereArgs);
    }

    public Cursor query(String tableName, String[] columns, String selection,
                        String[] selectionArgs, String sortOrder) {
        return mWritableDB.query(tableName, columns, selection, selectionArgs,
                null, null, sortOrder);
    }

    /**
     * Same as the overload above plus GROUP BY; note that sortOrder comes before groupBy in the
     * parameter list.
     */
    public Cursor query(String tableName, String[] columns, String selection,
                        String[] selectionArgs, String sortOrder, String groupBy) {
        return mWritableDB.query(tableName, columns, selection, selectionArgs,
                groupBy, null, sortOrder);
    }

    public Cursor rawQuery(String rawQueryString, String[] selectionArgs) {
        return mWritableDB.rawQuery(rawQueryString, selectionArgs);
    }

    public long insertOrUpdate(String tableName, ContentValues contentValues,
                               String whereClause, String[] whereArgs) {
        // The result has two meanings: if the where clause matches 2 rows it returns 2, the update
        // count; if it matches none, it inserts and returns the new row id, such as 15.
        long value = mWritableDB.update(tableName, contentValues, whereClause,
                whereArgs);

        if (value == 0) {
            value = mWritableDB.insertOrThrow(tableName, null, contentValues);
        }

        return value;
    }

    public int getCartCount() {
        // Cart lines left at quantity 0 are not counted; the count comes from the cursor's row
        // total.
        String countQuery = "SELECT  * FROM menucart_table where iQuantity > 0";
        Cursor cursor = mReadableDB.rawQuery(countQuery, null);
        int count = cursor.getCount();
        cursor.close();

        return count;
    }

    /**
     * Leaves the database with none of the seven tables until createTables runs, so queries in
     * between fail.
     */
    public void dropTables() {
        mWritableDB.execSQL("DROP TABLE IF EXISTS customer_table");
        mWritableDB.execSQL("DROP TABLE IF EXISTS menucart_table");
        mWritableDB.execSQL("DROP TABLE IF EXISTS deliveryaddress_table");
        mWritableDB.execSQL("DROP TABLE IF EXISTS billing_table");
        mWritableDB.execSQL("DROP TABLE IF EXISTS menuAddOns_table");
        mWritableDB.execSQL("DROP TABLE IF EXISTS menuCustomizations_table");
        mWritableDB.execSQL("DROP TABLE IF EXISTS custItems_table");
    }

    /**
     * Recreates any missing tables through the helper's IF NOT EXISTS statements, completing a
     * reset started by dropTables.
     */
    public void createTables() {
        if (mDatabaseHelper != null && mWritableDB != null) {
            mDatabaseHelper.createTables(mWritableDB);
        }
    }
}
