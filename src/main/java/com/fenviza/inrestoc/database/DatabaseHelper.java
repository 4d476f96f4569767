/*
 * Declares the SQL for seven local tables and creates them whenever the single-argument
 * constructor runs, by opening the same database file directly and executing CREATE TABLE IF NOT
 * EXISTS statements, so existing tables and rows survive. onCreate does nothing, so table creation
 * rests on createTables, which DatabaseWrapper also calls after dropping tables. onUpgrade runs
 * when the stored version is below the requested one and drops and recreates all seven tables,
 * discarding their rows.
 */
package com.fenviza.inrestoc.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * Opens the local "FenviZaC" database at schema version 6 and holds the seven app tables.
 */
public class DatabaseHelper extends SQLiteOpenHelper {

    /**
     * Customer rows have no primary key, so inserting the same vID twice keeps both rows.
     */
    private static final String SQL_CREATE_CUSTOMER_TABLE = "CREATE TABLE IF NOT EXISTS customer_table ('vID' VARCHAR,"
            + "'vUserName' VARCHAR, 'vPhoneNumber' VARCHAR ,'vCustomerName' VARCHAR ,'iBirthdate' INTEGER , 'iAnniversary'" +
            " INTEGER,'vDisplayPicPath' VARCHAR)";

    /**
     * vID is the primary key, so insertorreplace on this table overwrites a cart line with the
     * same vID instead of adding a second one.
     */
    private static final String SQL_CREATE_MENU_CART = "CREATE TABLE IF NOT EXISTS menucart_table ('vTitle' VARCHAR, " +
            "'vDescription' VARCHAR ,'vID' VARCHAR PRIMARY KEY,'iCost' INTEGER , 'iQuantity' INTEGER,'iMinQuantity' INTEGER, " +
            "'isOrdered' INTEGER,'iPosItemId' VARCHAR, 'iPosCode' INTEGER,'iPosUom' VARCHAR)";

    private static final String SQL_CREATE_DELIVERY_ADDRESS = "CREATE TABLE IF NOT EXISTS deliveryaddress_table ('vName' VARCHAR, " +
            "'vPincode' VARCHAR ,'vAddress' VARCHAR ,'vID' VARCHAR,'vLandmark' VARCHAR , 'vCity' VARCHAR, 'vState' VARCHAR, " +
            "'vPhonenumber' VARCHAR, 'iSet' INTEGER)";

    private static final String SQL_CREATE_ORDER_BILLING = "CREATE TABLE IF NOT EXISTS billing_table ('vName' VARCHAR ,'iValue' INTEGER )";

    /**
     * vItemId is the primary key here and in the next two tables, so an item id can exist once per
     * table even under different vMenuId values.
     */
    private static final String SQL_CREATE_MENU_ADDONS = "CREATE TABLE IF NOT EXISTS menuAddOns_table ('vMenuId' VARCHAR ," +
            "'vItemId' VARCHAR PRIMARY KEY , 'vMenuitem' VARCHAR ,'iQuantity' INTEGER,'iCost' INTEGER, 'vCtgName' VARCHAR, 'iMin' INTEGER, 'iMax' INTEGER )";

    private static final String SQL_CREATE_MENU_CUSTOMIZATION = "CREATE TABLE IF NOT EXISTS menuCustomizations_table ('vMenuId' VARCHAR ," +
            "'vItemId' VARCHAR PRIMARY KEY, 'vMenuitem' VARCHAR ,'iQuantity' INTEGER,'iCost' INTEGER,'bMandatory' INTEGER,'iSelect' INTEGER)";

    private static final String SQL_CREATE_CUSTOMIZATION_ITEMS = "CREATE TABLE IF NOT EXISTS custItems_table ('vMenuId' VARCHAR , " +
            "'vCustId' VARCHAR ,'vItemId' VARCHAR PRIMARY KEY , 'vMenuitem' VARCHAR ,'iQuantity' INTEGER,'iCost' INTEGER)";

    /**
     * Unlike the other constructor, this one does not call createTables, and onCreate is empty, so
     * tables appear only through onUpgrade or an explicit createTables call.
     */
    public DatabaseHelper(Context context, String name,
                          SQLiteDatabase.CursorFactory factory, int version) {
        super(context, name, factory, version);
    }

    public DatabaseHelper(Context context) {
        // Passing the application context means the helper keeps no reference to a short-lived
        // Activity.
        super(context.getApplicationContext(), "FenviZaC", null, 6);
        // Opening the file directly lets the tables be created while the helper is built, before
        // SQLiteOpenHelper itself opens the database.
        SQLiteDatabase dataBase = context.getApplicationContext()
                .openOrCreateDatabase("FenviZaC",
                        Context.MODE_PRIVATE, null);
        createTables(dataBase);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // No table declares a foreign key, so the drop and create order among the seven tables has
        // no effect.
        db.execSQL("DROP TABLE IF EXISTS customer_table");
        db.execSQL("DROP TABLE IF EXISTS deliveryaddress_table");
        db.execSQL("DROP TABLE IF EXISTS menucart_table");
        db.execSQL("DROP TABLE IF EXISTS billing_table");
        db.execSQL("DROP TABLE IF EXISTS menuAddOns_table");
        db.execSQL("DROP TABLE IF EXISTS menuCustomizations_table");
        db.execSQL("DROP TABLE IF EXISTS custItems_table");
        db.execSQL(SQL_CREATE_CUSTOMER_TABLE);
        db.execSQL(SQL_CREATE_DELIVERY_ADDRESS);
        db.execSQL(SQL_CREATE_MENU_CART);
        db.execSQL(SQL_CREATE_ORDER_BILLING);
        db.execSQL(SQL_CREATE_MENU_ADDONS);
        db.execSQL(SQL_CREATE_MENU_CUSTOMIZATION);
        db.execSQL(SQL_CREATE_CUSTOMIZATION_ITEMS);
    }

    /**
     * IF NOT EXISTS makes repeat calls harmless, but an existing table keeps its old columns; only
     * onUpgrade applies changed definitions.
     */
    public void createTables(SQLiteDatabase dataBase) {
        dataBase.execSQL(SQL_CREATE_CUSTOMER_TABLE);
        dataBase.execSQL(SQL_CREATE_MENU_CART);
        dataBase.execSQL(SQL_CREATE_DELIVERY_ADDRESS);
        dataBase.execSQL(SQL_CREATE_ORDER_BILLING);
        dataBase.execSQL(SQL_CREATE_MENU_ADDONS);
        dataBase.execSQL(SQL_CREATE_MENU_CUSTOMIZATION);
        dataBase.execSQL(SQL_CREATE_CUSTOMIZATION_ITEMS);
    }
}
