/*
 * Copies menu items into the local cart tables on background threads and reports back through
 * DatabaseUtilCallback. addMenuToCart reads each menu's saved quantity from menucart_table into
 * its Menu object. When inserting is allowed and an item has no positive quantity, it also stores
 * the item's addons and customizations, including each customization's items, and adds a
 * zero-quantity cart row if the item has none. Each table is looked up by an id column, and a row
 * is written when that lookup leaves the -1 marker, so rows that already have a quantity are not
 * overwritten. The callback receives the same list the caller passed in, now carrying quantities.
 */
package com.fenviza.inrestoc.util;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;

import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;

import java.util.ArrayList;

public class DatabaseUtils {
    
    /**
     * May be null; the database work still runs, but the result is not delivered.
     */
    private DatabaseUtilCallback mCallback;

    private Context mContext;

    /**
     * The context is used for DatabaseWrapper.getInstance from the background tasks.
     */
    public DatabaseUtils (Context pContext, DatabaseUtilCallback pCallback) {
        mContext = pContext;
        mCallback = pCallback;
    }

    /**
     * With pIsGetdata true this is a read-only pass: quantities are copied from menucart_table
     * into each Menu and nothing is inserted. With false, an item whose stored quantity is 0 or
     * missing gets its addon and customization rows ensured, and a missing item also gets a new
     * cart row. A null list does no database work, and the callback receives null.
     */
    public void addMenuToCart(final ArrayList<Menu> pMenu, final boolean pIsGetdata) {

        new AsyncTask<Void, Void, ArrayList<Menu>>() {

            @Override
            protected ArrayList<Menu> doInBackground(Void... params) {

                if (pMenu != null) {
                    Cursor c = null;
                    int cartData = -1;

                    for (int i = 0; i < pMenu.size(); i++) {
                        // each menu item is looked up on its own
                        cartData = -1;

                        try {
                            c = DatabaseWrapper.getInstance(mContext).query("menucart_table",
                                    null, "vID" + " = ?",
                                    new String[]{pMenu.get(i).menuId}, null);
                            if (c != null) {
                                // Only the first matching row is read. A stored quantity of 0 sets
                                // cartData to 0, which is different from the -1 'absent' marker.
                                if (c.getCount() > 0 && c.moveToFirst()) {
                                    cartData = c.getInt(c
                                            .getColumnIndex("iQuantity"));
                                    pMenu.get(i).setQuantity(cartData);

                                }
                            }

                        } catch (SQLException e) {
                            // A failed query is logged and treated like a missing row, because
                            // cartData stays -1.
                            e.printStackTrace();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }

                        // Worked cases: no row leads to addons, customizations and a cart row all
                        // being inserted; a stored 0 rechecks addons and customizations but adds
                        // no cart row; a stored 3 writes nothing.
                        if (!pIsGetdata && cartData < 1) {
                            MenuCustomization[] menuCust = pMenu.get(i).getCustomizations();
                            MenuAddons[] addons = pMenu.get(i).getAddons();

                            if (addons != null && addons.length > 0) {
                                // insertMenuAddons and insertMenuCustomization each start their
                                // own AsyncTask and are not awaited, so the callback can run
                                // before those rows are written.
                                insertMenuAddons(addons, pMenu.get(i).menuId);
                            }
                            if (menuCust != null && menuCust.length > 0) {
                                insertMenuCustomization(menuCust, pMenu
                                        .get(i).menuId);
                            }

                            // -1 means the item is not in the cart table yet
                            if (cartData == -1) {

                                ContentValues values = new ContentValues();
                                values.put("vTitle", pMenu.get(i).title);
                                values.put("vDescription",pMenu.get(i).description);
                                values.put("vID", pMenu.get(i).menuId);
                                values.put("iCost", pMenu.get(i).cost);
                                values.put("iPosItemId",pMenu.get(i).pos_itemId);
                                values.put("iPosCode",pMenu.get(i).pos_idine_sitemCode);
                                values.put("iPosUom",pMenu.get(i).pos_idine_uom);
                                // New cart rows start at quantity 0. Later passes therefore skip
                                // the cart insert but still pass the cartData < 1 test, so addons
                                // and customizations are rechecked.
                                values.put("iQuantity", 0);
                                values.put("iMinQuantity", pMenu.get(i).minQuantity);
                                // Logs the return value of the insert-or-replace call.
                                Log.i("",
                                        " FenviZaConstant.MENUCART_TABLE insert : "
                                                + DatabaseWrapper.getInstance(mContext).insertorreplace(
                                                "menucart_table", null,
                                                values));
                            }
                        }
                    }
                }

                // Returns the caller's own list, with quantities set on the items that were found
                // in the table.
                return pMenu;
            }

            @Override
            protected void onPostExecute(ArrayList<Menu> menuData) {
                // onPostExecute runs on the main thread, so the callback can update views
                // directly.
                if (mCallback != null) {
                    mCallback.onDatabaseOperationComplete(menuData);
                }
            }
        }.execute();
    }

    /**
     * For each customization, inserts a zero-quantity row into menuCustomizations_table if its id
     * is absent. It then always passes the customization's items to insertCustItems on the same
     * background thread, so the items are checked even when the customization row already existed.
     */
    private void insertMenuCustomization(final MenuCustomization[] customizations, final String menuId) {
            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    Cursor c = null;
                    int cartData = -1;
                    for (int i = 0; i < customizations.length; i++) {
                        cartData = -1;
                        try {
                            c = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table",
                                    null, "vItemId" + " = ?",
                                    new String[] { customizations[i].mId }, null);
                            if (c != null) {
                                if (c.getCount() > 0 && c.moveToFirst()) {
                                    cartData = c.getInt(c
                                            .getColumnIndex("iQuantity"));
                                }
                            }

                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                        if (cartData == -1) {
                            ContentValues values = new ContentValues();
                            values.put("vMenuId", menuId);
                            values.put("vItemId", customizations[i].mId);
                            values.put("vMenuitem",
                                    customizations[i].cust_name);
                            values.put("bMandatory",
                                    customizations[i].isMandatory);
                            values.put("iQuantity", 0);
                            values.put("iSelect",
                                    customizations[i].isMultiselect);
                            DatabaseWrapper.getInstance(mContext)
                                    .insertorreplace(
                                            "menuCustomizations_table",
                                            null, values);

                        }
                        insertCustItems(customizations[i].custItems, customizations[i].mId,
                                menuId);

                    }

                    return null;
                }
            }.execute();
    }

    /**
     * Runs on the caller's thread, which here is the customization task. Each item is stored with
     * its parent customization id and menu id, looked up by its own id, and skipped if a row with
     * a quantity already exists.
     */
    private void insertCustItems(MenuCustItem[] custItems, String custParentID, String menuParentId) {
            Cursor c = null;
            int cartData = -1;
            for (int i = 0; i < custItems.length; i++) {
                cartData = -1;
                try {
                    c = DatabaseWrapper.getInstance(mContext).query("custItems_table",
                            null, "vItemId" + " = ?",
                            new String[] { custItems[i].mId }, null);
                    if (c != null) {
                        if (c.getCount() > 0 && c.moveToFirst()) {
                            cartData = c.getInt(c
                                    .getColumnIndex("iQuantity"));
                        }
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (c != null) {
                        c.close();
                    }
                }
                if (cartData == -1) {
                    ContentValues values = new ContentValues();
                    values.put("vMenuId", menuParentId);
                    values.put("vItemId", custItems[i].mId);
                    values.put("vCustId", custParentID);
                    values.put("vMenuitem", custItems[i].name);
                    values.put("iCost", custItems[i].cost);
                    values.put("iQuantity", 0);
                    DatabaseWrapper.getInstance(mContext)
                            .insertorreplace("custItems_table", null, values);

                }

            }
    }

    /**
     * Uses the same lookup-then-insert steps as customizations, for menuAddOns_table. It also
     * stores each addon's category name and its min and max limits, and logs the insert result.
     */
    private void insertMenuAddons(final MenuAddons[] addons, final String menuId) {

            new AsyncTask<Void, Void, Void>() {

                @Override
                protected Void doInBackground(Void... voids) {
                    Cursor c = null;
                    int cartData = -1;
                    for (int i = 0; i < addons.length; i++) {
                        cartData = -1;
                        try {
                            c = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table",
                                    null, "vItemId" + " = ?",
                                    new String[] { addons[i].mId }, null);
                            if (c != null) {
                                if (c.getCount() > 0 && c.moveToFirst()) {
                                    cartData = c.getInt(c
                                            .getColumnIndex("iQuantity"));
                                }
                            }

                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            if (c != null) {
                                c.close();
                            }
                        }
                        if (cartData == -1) {
                            ContentValues values = new ContentValues();
                            values.put("vItemId", addons[i].mId);
                            values.put("vMenuitem", addons[i].name);
                            values.put("iCost", addons[i].cost);
                            values.put("iQuantity", 0);
                            values.put("vMenuId", menuId);
                            values.put("vCtgName", addons[i].categoryName);
                            values.put("iMin", addons[i].addonsMin);
                            values.put("iMax", addons[i].addonsMax);
                            Log.i("",
                                    "tester insertorreplace MENU_ADDONS "
                                            + DatabaseWrapper.getInstance(
                                            mContext).insertorreplace(
                                            "menuAddOns_table", null, values));

                        }

                    }

                    return null;
                }
            }.execute();
    }

    /**
     * Receives the processed menu list from onPostExecute on the main thread.
     */
    public interface DatabaseUtilCallback{
        void onDatabaseOperationComplete(ArrayList<Menu> pData);
    }
}
