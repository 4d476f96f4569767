/*
 * Keeps the menu cart, stored across menucart_table, menuCustomizations_table, custItems_table and
 * menuAddOns_table, in step with what the user adds and removes, and reads those tables back to
 * price the cart. Each database operation runs inside an AsyncTask's doInBackground, and any
 * result for IAddToCartListener is delivered from onPostExecute on the main thread. Adding or
 * removing an item writes first and then starts setMenuCartCount and calculateTotal, in that
 * order; removing also reloads item quantities through the private addMenuToCart overload. A cart
 * row is keyed by vID, which is either the menu id or, for a repeated item with addons or
 * customizations, the menu id plus an _n suffix; child rows point back to it through vMenuId, and
 * calculateTotal and calculateMinusMenuTotal join on that key. Pricing also reads static flags
 * held elsewhere: MenuBaseUI.status, MenuBaseUI.itemPresentInCart and
 * ChooseDeliveryBaseUI.isCatering.
 */
package com.fenviza.inrestoc.menu.model;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.util.Log;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.cart.view.MenuCart;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Map;

public class MenuModel {
    /**
     * Set by setMenuData and read by refreshSearchView, which updates the quantities of these same
     * Menu objects in place; it stays null until setMenuData is called, and refreshSearchView then
     * reports null.
     */
    private ArrayList<Menu> mMenuList;
    private int mStatus;
    /**
     * Passed to DatabaseWrapper.getInstance on every database call, including the calls made from
     * background threads.
     */
    private Context mContext;
    /**
     * Running sum written by calculateMinusMenuTotal. It is zeroed at the start of each run, then
     * gathers row cost times quantity plus the selected customization items and addons, each
     * scaled by that row's quantity.
     */
    private double subcost = 0.0;

    public MenuModel(Context context, int status) {
        mContext = context;
        mStatus = status;
    }

    public ArrayList<Menu> getMenuData() {
        return mMenuList;
    }

    /**
     * Stores the reference as given, so a later refreshSearchView changes the quantities on the
     * caller's own Menu objects.
     */
    public void setMenuData(ArrayList<Menu> map) {
        mMenuList = map;
    }

    /**
     * Adds one unit of menuList[position] to the cart and records the chosen customization
     * parents, customization items and addons as child rows. selectedCustParent and
     * selectedCustItem hold vItemId keys looked up in menuCustomizations_table and
     * custItems_table, selectedAddonItem holds keys for menuAddOns_table, and addonCount maps each
     * addon's unsuffixed vItemId to its count. Customization rows are written only when the menu
     * item has customizations and selectedCustItem is non-empty; addon rows are written whenever
     * selectedAddonItem is non-empty.
     */
    public void addMenuToCart(final ArrayList<Menu> menuList, final int position,
                              final ArrayList<String> selectedCustItem,
                              final ArrayList<String> selectedAddonItem,
                              final ArrayList<String> selectedCustParent, final Map<String, Integer> addonCount, final IAddToCartListener listener) {
        // Fetched before the task starts, so an index outside menuList throws here on the calling
        // thread rather than in the background.
        final Menu items = menuList.get(position);
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {
                Cursor cursor = null;
                // Stays 0 when no cart row exists for the plain menu id or the query throws, which
                // sends the add down the plain-row path below.
                int quantity = 0;
                // suffix appended to the menu id when the item is added again as a separate cart entry
                int id = 0;
                try {
                    // Only the bare menu id is looked up here, so this quantity reflects the plain
                    // row and not any suffixed copies.
                    cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?",
                            new String[]{items.menuId}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                ContentValues contentValues = new ContentValues();

                String newMenuID;
                // A separate suffixed row is made only when the item has addons or customizations
                // and its plain row already holds a non-zero quantity. Example with minQuantity 0:
                // the first add of an item with addons finds quantity 0 and takes the else branch,
                // writing row 12 at quantity 1; the second add finds that row and writes a new row
                // 12_1, so each configured copy keeps its own child rows.
                if ((items.addons != null && items.addons.length > 0 || (items.customizations != null && items.customizations.length > 0)) && quantity!=0) {

                    // The same query text is used by calculateMinusMenuTotal to collect every copy
                    // of an item.
                    String query = " select * from menucart_table where vID = ? OR vID glob ?";
                    try{
                        // The bare row and its suffixed copies (GLOB takes '_' as itself). The
                        // highest suffix found plus one becomes the new suffix. Rows 12, 12_1 and
                        // 12_2 give id 3 and a new row 12_3. With only row 12, id ends at 1 and the
                        // row is 12_1.
                        Cursor mcursor = DatabaseWrapper.getInstance(mContext).rawQuery(query, new String[]{items.menuId, items.menuId + "_*"});
                        while (mcursor.moveToNext()) {
                            String menuId = mcursor.getString(mcursor.getColumnIndex("vID"));
                            // Only vIDs that Utils.hexChecker accepts for '_' count; for those,
                            // the last character is read with Character.getNumericValue and the
                            // largest value seen is kept in id.
                            if(Utils.hexChecker('_',menuId)){

                                Character  number = menuId.charAt(menuId.length()-1);
                                int last_digit_int = Character.getNumericValue(number);
                                if (last_digit_int>id){
                                    id = last_digit_int;
                                }
                            }
                        }
                        mcursor.close();
                        // Raised past the largest suffix found. If the query throws before this
                        // line, id stays 0 and the new row becomes menuId_0.
                        id++;
                    }catch (SQLException e){
                        e.printStackTrace();
                    }

                    // The suffixed copy repeats the menu item's title, description, cost and POS
                    // fields, so it can be priced and listed on its own without reading the plain
                    // row.
                    contentValues.put("vTitle", items.title);
                    contentValues.put("vDescription", items.description);
                    contentValues.put("vID", items.menuId+"_"+id);
                    newMenuID = items.menuId+"_"+id;
                    contentValues.put("iCost", items.cost);
                    contentValues.put("iPosItemId", items.pos_itemId);
                    contentValues.put("iPosCode", items.pos_idine_sitemCode);
                    contentValues.put("iPosUom", items.pos_idine_uom);
                    // A new copy starts at one unit, or at minQuantity when that is larger.
                    // Example: minQuantity 3 gives a copy with quantity 3, while minQuantity 0 or
                    // 1 gives 1. quantity is now non-zero, which the write test further down
                    // relies on.
                    quantity = 1;
                    if(items.minQuantity >1){
                        quantity = items.minQuantity;
                    }
                    contentValues.put("iQuantity", (quantity == 0 ? 1 : quantity));
                    contentValues.put("iMinQuantity", items.minQuantity);
                }
                else{
                    contentValues.put("vTitle", items.title);
                    contentValues.put("vDescription", items.description);
                    // Child rows written below take this key in vMenuId, so plain-row children
                    // attach to the bare menu id.
                    newMenuID = items.menuId;
                    contentValues.put("vID", items.menuId);
                    contentValues.put("iCost", items.cost);
                    contentValues.put("iPosItemId", items.pos_itemId);
                    contentValues.put("iPosCode", items.pos_idine_sitemCode);
                    contentValues.put("iPosUom", items.pos_idine_uom);
                    // Plain row: the existing quantity rises by one but is never stored below
                    // minQuantity. Example: minQuantity 2 with quantity 0 writes 2; minQuantity 2
                    // with quantity 5 writes 6; minQuantity 0 with quantity 0 writes 1.
                    if (items.minQuantity > quantity) {
                        contentValues.put("iQuantity", items.minQuantity);
                    } else {
                        contentValues.put("iQuantity", quantity + 1);
                    }
                    contentValues.put("iMinQuantity", items.minQuantity);
                }
                long rowId;
                // This test repeats the one above. The suffixed branch left quantity at 1 or more,
                // so it always reaches insert; the plain branch reaches update when a plain row
                // with positive quantity exists, and insertorreplace otherwise (no row, or a row
                // at 0 or below).
                if((items.addons != null && items.addons.length > 0 || (items.customizations != null && items.customizations.length > 0)) && quantity!=0){
                    rowId = DatabaseWrapper.getInstance(mContext).insert("menucart_table",
                            contentValues);
                    Log.i("jordan", "MENU_ID added : " + newMenuID);
                }
                else if (quantity > 0) {
                    // Only the bare menu id row is updated, and it is rewritten with every value
                    // put above, including the new quantity.
                    rowId = DatabaseWrapper.getInstance(mContext).update("menucart_table", contentValues, "vID = ?",
                            new String[]{items.menuId});
                } else {
                    // Reached when no plain row has a positive quantity: either none exists or it
                    // sits at 0, as the seed rows from the private addMenuToCart overload do.
                    rowId = DatabaseWrapper.getInstance(mContext).insertorreplace("menucart_table", null,
                            contentValues);

                }
                // One ContentValues is reused for every child row. It is cleared only between the
                // customization parents, the customization items and the addons, so within one
                // loop each row overwrites the keys left by the previous one.
                ContentValues childValues = new ContentValues();
                // Customization rows are written only if the menu item itself carries
                // customizations.
                if(items.customizations!=null && items.customizations.length>0){
                    // Each chosen customization parent is recorded with quantity 1, which is how
                    // calculateTotal and calculateMinusMenuTotal pick it up through iQuantity > 0.
                    childValues.put("iQuantity", 1);
                    if(selectedCustItem != null && selectedCustItem.size() > 0){
                        // Parents are written only when customization items are also selected,
                        // because this loop sits inside the selectedCustItem check.
                        if(selectedCustParent != null && selectedCustParent.size()>0){
                            for (int j = 0; j < selectedCustParent.size(); j++) {
                                try{
                                    cursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vItemId = ?",
                                            new String[]{selectedCustParent.get(j)}, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        childValues.put("vMenuId", newMenuID);
                                        // When Utils.hexChecker accepts newMenuID for '_', the
                                        // parent's vItemId gets the same _id suffix as the cart
                                        // row, keeping it apart from the parent stored for the
                                        // plain row or for other copies. Example: parent P under
                                        // cart row 12_2 is stored as P_2 with vMenuId 12_2.
                                        if(Utils.hexChecker('_',newMenuID)){
                                            childValues.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId"))+"_"+id);
                                        }
                                        else{
                                            childValues.put("vItemId", cursor.getString(cursor.getColumnIndex("vItemId")));
                                        }

                                        // Name, cost and the mandatory and multiselect flags are
                                        // copied from the parent's existing row, so the cart keeps
                                        // them under the new key.
                                        childValues.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                                        childValues.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                                        childValues.put("bMandatory", cursor.getInt(cursor.getColumnIndex("bMandatory")));
                                        childValues.put("iSelect", cursor.getInt(cursor.getColumnIndex("iSelect")));

                                    }
                                }catch (SQLException e){
                                    e.printStackTrace();
                                }finally {
                                    if (cursor != null)
                                        cursor.close();
                                }
                                long childRowId;
                                // Parents whose newMenuID fails the hexChecker test use
                                // insertorreplace; the others use a plain insert. The choice
                                // depends on the same test that decided the key suffix.
                                if (!Utils.hexChecker('_',newMenuID)){
                                    childRowId = DatabaseWrapper.getInstance(mContext)
                                            .insertorreplace("menuCustomizations_table", null,
                                                    childValues);

                                } else{
                                    childRowId = DatabaseWrapper.getInstance(mContext)
                                            .insert("menuCustomizations_table",
                                                    childValues);
                                    Log.i("jordan", "MENU_CUSTOMIZATION of menu ID added : " +newMenuID + "No. of MENU_CUSTOMIZATION" + childRowId);
                                }

                                Log.i("", " casey MENU_CUSTOMIZATION " + childRowId);
                            }

                        }

                        // Cleared so parent-only keys such as bMandatory and iSelect do not carry
                        // into the customization item rows.
                        childValues.clear();

                        childValues.put("iQuantity", 1);

                        // Each selected customization item is copied from its custItems_table row
                        // and stored with quantity 1.
                        for (int j = 0; j < selectedCustItem.size(); j++) {
                            try{
                                cursor = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "vItemId = ?",
                                        new String[]{selectedCustItem.get(j)}, null);
                                if (cursor != null && cursor.moveToFirst()) {

                                    childValues.put("vMenuId", newMenuID);
                                    String itemIDValue, custIDValue;
                                    if(Utils.hexChecker('_',newMenuID)){

                                        itemIDValue=cursor.getString(cursor.getColumnIndex("vItemId"))+"_"+id;
                                        custIDValue=cursor.getString(cursor.getColumnIndex("vCustId"))+"_"+id;
                                    }
                                    else{
                                        itemIDValue=cursor.getString(cursor.getColumnIndex("vItemId"));
                                        custIDValue=cursor.getString(cursor.getColumnIndex("vCustId"));
                                    }

                                    childValues.put("vItemId", itemIDValue);
                                    childValues.put("vCustId", custIDValue);
                                    // Name and cost come from the custItems_table row found by the
                                    // unsuffixed id in selectedCustItem.
                                    childValues.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                                    childValues.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                                }
                            }catch (SQLException e){
                                e.printStackTrace();
                            }finally {
                                if (cursor != null)
                                    cursor.close();
                            }
                            long childRowId;
                            // Both branches write through insertorreplace; the suffixed branch
                            // differs only by its log line.
                            if (!Utils.hexChecker('_',newMenuID)){
                                childRowId = DatabaseWrapper.getInstance(mContext)
                                        .insertorreplace("custItems_table", null,
                                                childValues);

                            } else{
                                childRowId = DatabaseWrapper.getInstance(mContext)
                                        .insertorreplace("custItems_table", null,
                                                childValues);
                                Log.i("jordan", "MENU_CUSTOMIZATION_ITEMS of menu ID added : " +newMenuID + "No. of MENU_CUSTOMIZATION_ITEMS" + childRowId);
                            }

                            Log.i("", " casey CUSTOMIZATION_ITEMS " + childRowId);
                        }
                    }
                }
                // Addon rows are written whenever addons were chosen, even if items.addons is null
                // or empty.
                if(selectedAddonItem != null && selectedAddonItem.size()>0){

                    // Cleared so customization keys such as vCustId and bMandatory do not leak
                    // into the addon rows.
                    childValues.clear();
                    for (int j = 0; j < selectedAddonItem.size(); j++) {
                        try{
                            cursor = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vItemId = ?",
                                    new String[]{selectedAddonItem.get(j)}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                childValues.put("vMenuId", newMenuID);
                                String itemIDValue;
                                if(Utils.hexChecker('_',newMenuID)){

                                    itemIDValue=cursor.getString(cursor.getColumnIndex("vItemId"))+"_"+id;
                                }
                                else{
                                    itemIDValue=cursor.getString(cursor.getColumnIndex("vItemId"));
                                }

                                // The count is looked up in addonCount under the addon's
                                // unsuffixed vItemId, read from the table before the suffix is
                                // added, so the map must be keyed by the plain ids.
                                childValues.put("iQuantity",addonCount.get(cursor.getString(cursor.getColumnIndex("vItemId"))));
                                childValues.put("vItemId", itemIDValue);
                                childValues.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                                childValues.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                                // Category name and the min and max limits are copied because
                                // calculateTotal and calculateMinusMenuTotal read them back when
                                // rebuilding MenuAddons.
                                childValues.put("vCtgName", cursor.getString(cursor.getColumnIndex("vCtgName")));
                                childValues.put("iMin", cursor.getInt(cursor.getColumnIndex("iMin")));
                                childValues.put("iMax", cursor.getInt(cursor.getColumnIndex("iMax")));
                            }
                        }catch (SQLException e){
                            e.printStackTrace();
                        }finally {
                            if (cursor != null)
                                cursor.close();
                        }
                        long childRowId;
                        if (!Utils.hexChecker('_',newMenuID)){
                            childRowId = DatabaseWrapper.getInstance(mContext)
                                    .insertorreplace("menuAddOns_table", null,
                                            childValues);

                        } else{
                            childRowId = DatabaseWrapper.getInstance(mContext)
                                    .insert("menuAddOns_table",
                                            childValues);
                            Log.i("jordan", "MENU_ADDONS of menu ID added : " +newMenuID + "No. of MENU_ADDONS" + childRowId);
                        }

                        Log.i("", " casey MENU_ADDONS " + childRowId);
                    }

                }

                // Holds the value returned by whichever of insert, update or insertorreplace ran;
                // onPostExecute does not use it.
                return rowId;
            }

            @Override
            protected void onPostExecute(Long id) {
                // The count is refreshed before the total. Both start new AsyncTasks from the main
                // thread, so with the default serial executor they run after this task has
                // finished its writes.
                setMenuCartCount(listener);
                calculateTotal(listener);
            }
        }.execute();

    }

    /**
     * Reads DatabaseWrapper.getCartCount in the background and passes it to the listener as a
     * decimal string.
     */
    public void setMenuCartCount(final IAddToCartListener listener) {
        new AsyncTask<Void, Void, Integer>() {

            @Override
            protected Integer doInBackground(Void... params) {
                return DatabaseWrapper.getInstance(mContext).getCartCount();
            }

            @Override
            protected void onPostExecute(Integer count) {
                listener.setCartCount(Integer.toString(count));
            }
        }.execute();
    }

    /**
     * Prices the whole cart and passes one number to onCartTotal: item costs plus selected
     * customization items and addons, plus charges from billing_table, plus a fixed amount for
     * status 4 or 6. It also sets MenuBaseUI.itemPresentInCart to true when any row has quantity
     * above 0 and to false when none does. If the query returns no cursor, the flag keeps its
     * previous value and billing is applied only if that value was true.
     */
    public void calculateTotal(final IAddToCartListener listener) {
        new AsyncTask<Void, Void, Double>() {

            @Override
            protected Double doInBackground(Void... params) {
                Cursor cursor = null;
                // total gathers the food cost, packagingCharges and deliveryCharges gather the
                // billing rows, and dChargesThreshold can be set by a billing row or by shared
                // preferences.
                double total = 0, deliveryCharges = 0, packagingCharges = 0, dChargesThreshold = 0;
                try {
                    cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "iQuantity > ?",
                            new String[]{"0"}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst()) {
                            while (true) {
                                if (cursor.isAfterLast())
                                    break;
                                // Set inside the loop, so it becomes true as soon as one row with
                                // quantity above 0 is read.
                                MenuBaseUI.itemPresentInCart = true;
                                // The base cost is iCost times iQuantity of the cart row. Example:
                                // cost 100 and quantity 2 add 200.
                                total = total
                                        + (cursor.getDouble(cursor.getColumnIndex("iCost")) * cursor.getInt(cursor.getColumnIndex("iQuantity")));
                                String menuID = cursor.getString(cursor.getColumnIndex("vID"));

                                // Customization parents for this exact vID, suffixed or not, that
                                // were selected (quantity above 0) or are mandatory. A parent adds
                                // to the total only through its items.
                                Cursor subCursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )",
                                        new String[]{menuID, "0", "1"}, null);
                                MenuCustomization[] mc = null;
                                if (subCursor != null && subCursor.getCount() > 0) {
                                    mc = new MenuCustomization[subCursor.getCount()];
                                    subCursor.moveToFirst();
                                    int index = 0;
                                    while (true) {
                                        if (subCursor.isAfterLast())
                                            break;
                                        String custID = subCursor.getString(subCursor.getColumnIndex("vItemId"));
                                        String custName = subCursor.getString(subCursor.getColumnIndex("vMenuitem"));
                                        // Items are found by vCustId equal to the parent's
                                        // vItemId, not by vMenuId. This is why suffixed parents
                                        // and their items share the same suffix.
                                        Cursor cust = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "iQuantity > ? AND vCustId = ?",
                                                new String[]{"0", custID}, null);
                                        MenuCustItem[] mci = null;
                                        if (cust != null && cust.getCount() > 0) {
                                            mci = new MenuCustItem[cust.getCount()];
                                            cust.moveToFirst();
                                            int subindex = 0;
                                            while (true) {
                                                if (cust.isAfterLast())
                                                    break;
                                                double itemCost = cust.getDouble(cust.getColumnIndex("iCost"));
                                                int itemQuantity = cust.getInt(cust.getColumnIndex("iQuantity"));
                                                if (itemQuantity > 0) {
                                                    // Each customization item adds its own quantity
                                                    // times cost, times the cart row's quantity.
                                                    // Example: an item of cost 10 and quantity 1 on a
                                                    // row of quantity 2 adds 20.
                                                    total = total + itemQuantity * itemCost * cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                                    mci[subindex] = new MenuCustItem(cust.getString(cust.getColumnIndex("vItemId")), itemCost,
                                                            itemQuantity, cust.getString(cust.getColumnIndex("vMenuitem")),
                                                            cust.getString(cust.getColumnIndex("vCustId")));
                                                }
                                                cust.moveToNext();
                                                subindex++;
                                            }
                                            int isSelect = subCursor.getInt(subCursor.getColumnIndex("iSelect"));
                                            // mc gets an entry only for parents with at least one
                                            // selected item; the slots of the other parents stay
                                            // null.
                                            mc[index] = new MenuCustomization(isSelect, custName, mci, custID, 1);
                                        }
                                        if (cust != null)
                                            cust.close();
                                        index++;
                                        subCursor.moveToNext();
                                    }
                                }

                                // Addons of this vID with quantity above 0; each adds its quantity
                                // times cost times the row quantity. Example: an addon of cost 15
                                // and quantity 2 on a row of quantity 2 adds 60, giving 280 with
                                // the figures above.
                                Cursor addonsCursor = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vMenuId = ? AND iQuantity > ?",
                                        new String[]{menuID, "0"}, null);
                                MenuAddons[] ma = null;
                                if (addonsCursor != null && addonsCursor.getCount() > 0) {
                                    ma = new MenuAddons[addonsCursor.getCount()];
                                    int addonIndex = 0;
                                    addonsCursor.moveToFirst();
                                    while (true) {
                                        if (addonsCursor.isAfterLast())
                                            break;
                                        double itemCost = addonsCursor.getDouble(addonsCursor.getColumnIndex("iCost"));
                                        int itemQuantity = addonsCursor.getInt(addonsCursor.getColumnIndex("iQuantity"));
                                        if (itemQuantity > 0) {
                                            total = total + itemQuantity * itemCost * cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                            ma[addonIndex] = new MenuAddons(addonsCursor.getString(addonsCursor.getColumnIndex("vItemId"))
                                                    , itemCost, itemQuantity,
                                                    addonsCursor.getString(addonsCursor.getColumnIndex("vMenuitem")),
                                                    addonsCursor.getString(addonsCursor.getColumnIndex("vCtgName")),
                                                    addonsCursor.getInt(addonsCursor.getColumnIndex("iMin")),
                                                    addonsCursor.getInt(addonsCursor.getColumnIndex("iMax")));
                                            addonIndex++;
                                        }
                                        addonsCursor.moveToNext();
                                    }
                                }
                                // The outer cursor advances before the per-row cursors close, and
                                // the while loop ends once it runs past the last row.
                                cursor.moveToNext();
                                if (addonsCursor != null)
                                    addonsCursor.close();
                                if (subCursor != null)
                                    subCursor.close();
                            }

                        } else {
                            MenuBaseUI.itemPresentInCart = false;
                        }
                    }
                    // Billing charges apply only while the cart holds items. The cart cursor is
                    // closed first because the same variable then holds the billing cursor.
                    if (MenuBaseUI.itemPresentInCart) {
                        if (cursor != null)
                            cursor.close();

                        cursor = DatabaseWrapper.getInstance(mContext).query("billing_table", null, null,
                                null, null);
                        if (cursor != null) {
                            if (cursor.moveToFirst()) {
                                while (!cursor.isAfterLast()) {
                                    // Rows are matched by vName. The checks below run in order,
                                    // and the first one that matches decides what the row does.
                                    double value = cursor.getDouble(cursor.getColumnIndex("iValue"));
                                    String type = cursor.getString(cursor.getColumnIndex("vName"));
                                    // The threshold is kept for later rows only. A Delivery Charge
                                    // row read before it sees the earlier threshold, 0 at first,
                                    // and is not charged unless DC_CHECK supplies a threshold.
                                    if (type.equalsIgnoreCase("DeliveryChargeThreshold")) {
                                        dChargesThreshold = value;
                                        cursor.moveToNext();
                                        continue;
                                    }
                                    // Any vName containing the exact text mda adds nothing; the
                                    // match is case-sensitive.
                                    if (type.contains("mda")) {
                                        cursor.moveToNext();
                                        continue;
                                    }
                                    // Zero-valued rows are skipped, except Delivery Charge, whose
                                    // value may still come from shared preferences below.
                                    if (value == 0 && !type.equalsIgnoreCase("Delivery Charge")) {
                                        cursor.moveToNext();
                                        continue;
                                    }
                                    // Catering orders pay no packaging charge.
                                    if (ChooseDeliveryBaseUI.isCatering && type.equalsIgnoreCase("Packaging Charge")) {
                                        cursor.moveToNext();
                                        continue;
                                    }
                                    // Delivery Charge is a flat amount. Every other row that gets
                                    // past the checks above is treated as a percentage of total,
                                    // whatever its name, so a value of 5 on a total of 280 adds 14
                                    // to packagingCharges.
                                    if (type.equalsIgnoreCase("Delivery Charge")) {
                                        // Delivery is never charged when status is 3 or 4 and
                                        // above (as in the cart), even with DC_CHECK set.
                                        if (MenuBaseUI.status == 3 || MenuBaseUI.status >= 4) {
                                            cursor.moveToNext();
                                            continue;
                                        }
                                        // With DC_CHECK on, the threshold and the charge come from
                                        // shared preferences instead of billing_table. Both
                                        // strings must parse as numbers, since Double.parseDouble
                                        // throws otherwise and only SQLException is caught here.
                                        // Example: threshold 500 and charge 40 add 40 to a total
                                        // of 280, but nothing to a total of 600.
                                        if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK)) {
                                            dChargesThreshold = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD));
                                            value = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));
                                        }

                                        // delivery is charged only below a non-zero threshold
                                        if (dChargesThreshold != 0 && total < dChargesThreshold)
                                            deliveryCharges = deliveryCharges + value;
                                    } else
                                        packagingCharges = packagingCharges + ((value * total) / 100);
                                    cursor.moveToNext();
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                    // Fixed surcharges by MenuBaseUI.status are added in finally, so they apply
                    // even after an SQLException and even to an empty cart. Status 6 adds 150,
                    // status 4 adds 50, and any other status adds nothing; an empty cart at status
                    // 4 reports 50.
                    if (MenuBaseUI.status == 6) {
                        packagingCharges = packagingCharges + 150;
                    }
                    if (MenuBaseUI.status == 4)
                        packagingCharges = packagingCharges + 50;
                }
                // Example: with status 1, food of 280, a 5 percent row and a delivery charge of 40
                // under a threshold of 500 give 280 + 14 + 40 = 334. At status 4 the delivery is
                // dropped and 50 is added, giving 344.
                return total + packagingCharges + deliveryCharges;
            }

            @Override
            protected void onPostExecute(Double result) {
                // Receives the sum even after an SQLException, since the catch only logs and falls
                // through to the return.
                listener.onCartTotal(result);
            }
        }.execute();
    }

    /**
     * Copies each Menu item's cart quantity from menucart_table into the Menu objects and returns
     * the same list to onAddComplete. With isGetdata false it also seeds the tables for items
     * whose quantity read is below 1: addon and customization rows at quantity 0 through their own
     * tasks, and a menucart_table row at quantity 0. minusMenuFromCart calls it with isGetdata
     * true, which only reads.
     */
    private void addMenuToCart(final ArrayList<Menu> menu, final boolean isGetdata, final IAddToCartListener listener) {
        new AsyncTask<Void, Void, ArrayList<Menu>>() {

            @Override
            protected ArrayList<Menu> doInBackground(Void... params) {
                Cursor cursor = null;
                if (menu != null) {
                    // Starts at -1 once, before the loop, and is not reset per item, so it holds
                    // the last quantity read from any earlier item; -1 means no cart row has been
                    // found yet.
                    int quantity = -1;
                    for (int i = 0; i < menu.size(); i++) {
                        try {
                            cursor = DatabaseWrapper.getInstance(mContext)
                                    .query("menucart_table", null,
                                            "vID = ?",
                                            new String[] { menu.get(i).menuId }, null);
                            // Only items with a cart row have their quantity overwritten; the
                            // others keep whatever quantity the Menu already had.
                            if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                                quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                menu.get(i).setQuantity(quantity);
                            }

                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }
                        if (!isGetdata) {
                            // Items at quantity 0 or below, or with no row seen yet, get their
                            // addon and customization seed rows. These calls start separate tasks
                            // and return at once.
                            if (quantity < 1) {

                                MenuCustomization[] mc = menu.get(i).getCustomizations();
                                MenuAddons[] ma = menu.get(i).getAddons();
                                if (ma != null && ma.length > 0)
                                    insertMenuAddons(ma, menu.get(i).menuId);
                                if (mc != null && mc.length > 0)
                                    insertMenuCustomization(mc, menu.get(i).menuId);

                                // The cart row itself is seeded only while no row has been seen,
                                // at quantity 0, so calculateTotal, which reads only rows above 0,
                                // leaves it out of the total.
                                if (quantity == -1) {
                                    ContentValues cv = new ContentValues();
                                    cv.put("vTitle", menu.get(i).title);
                                    cv.put("vDescription", menu.get(i).description);
                                    cv.put("vID", menu.get(i).menuId);
                                    cv.put("iCost", menu.get(i).cost);
                                    cv.put("iQuantity", 0);
                                    cv.put("iPosItemId", menu.get(i).pos_itemId);
                                    cv.put("iPosCode", menu.get(i).pos_idine_sitemCode);
                                    cv.put("iPosUom", menu.get(i).pos_idine_uom);
                                    cv.put("iMinQuantity", menu.get(i).minQuantity);
                                    long id = DatabaseWrapper.getInstance(mContext)
                                            .insertorreplace("menucart_table", null,
                                                    cv);

                                    Log.i("", " FenviZaConstant.MENUCART_TABLE insert : " + id);
                                }

                            }
                        }
                    }

                }
                return menu;
            }

            @Override
            protected void onPostExecute(ArrayList<Menu> array) {
                // Receives the list object that was passed in, with its quantities updated, or
                // null when null was passed.
                listener.onAddComplete(array);
            }
        }.execute();
    }

    /**
     * Seeds one menuAddOns_table row per addon of a menu item, each at quantity 0 with vMenuId set
     * to the item's id. The public addMenuToCart later copies an addon's name, cost and limits
     * from this table by vItemId. Runs in its own task and reports nothing.
     */
    private void insertMenuAddons(final MenuAddons[] ma, final String menuID) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Cursor cursor = null;
                int quantity = -1;
                for (int i = 0; i < ma.length; i++) {

                    try {
                        // An insert happens only while quantity stays -1, that is, until this
                        // lookup on vID = menuID returns a row; quantity is set once per call,
                        // before the loop.
                        cursor = DatabaseWrapper.getInstance(mContext)
                                .query("menuAddOns_table", null,
                                        "vID = ?",
                                        new String[] { menuID }, null);
                        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                            quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                    if (quantity == -1) {
                        ContentValues addonsContent = new ContentValues();
                        addonsContent.put("vItemId", ma[i].mId);
                        addonsContent.put("vMenuitem", ma[i].name);
                        addonsContent.put("iCost", ma[i].cost);
                        addonsContent.put("iQuantity", 0);
                        addonsContent.put("vMenuId", menuID);
                        addonsContent.put("vCtgName", ma[i].categoryName);
                        addonsContent.put("iMin", ma[i].addonsMin);
                        addonsContent.put("iMax", ma[i].addonsMax);
                        // Written at quantity 0, so the seed row does not count toward totals,
                        // which read only addons above 0.
                        long rowId = DatabaseWrapper.getInstance(mContext)
                                .insertorreplace("menuAddOns_table", null,
                                        addonsContent);

                        Log.i("", "casey insertorreplace MENU_ADDONS " + rowId);

                    }

                }
                return null;
            }
        }.execute();

    }

    /**
     * Seeds menuCustomizations_table with one quantity-0 row per customization of a menu item,
     * copying its mandatory and multiselect flags, then seeds the items of that customization.
     * Runs in its own task and reports nothing.
     */
    private void insertMenuCustomization(final MenuCustomization[] mc, final String menuID) {
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {
                Cursor cursor = null;
                int quantity = -1;
                for (int i = 0; i < mc.length; i++) {
                    try {
                        cursor = DatabaseWrapper.getInstance(mContext)
                                .query("menuCustomizations_table", null,
                                        "vID = ?",
                                        new String[] { menuID }, null);
                        if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                            quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                        }

                    } catch (SQLException e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null)
                            cursor.close();
                    }
                    if (quantity == -1) {
                        ContentValues customizationValues = new ContentValues();
                        customizationValues.put("vMenuId", menuID);
                        customizationValues.put("vItemId", mc[i].mId);
                        customizationValues.put("vMenuitem", mc[i].cust_name);
                        // bMandatory is kept because calculateTotal and calculateMinusMenuTotal
                        // also list mandatory parents whose quantity is 0.
                        customizationValues.put("bMandatory", mc[i].isMandatory);
                        customizationValues.put("iQuantity", 0);
                        customizationValues.put("iSelect", mc[i].isMultiselect);
                        DatabaseWrapper.getInstance(mContext)
                                .insertorreplace("menuCustomizations_table", null,
                                        customizationValues);

                    }
                    // Runs for every customization whether or not its parent row was inserted.
                    // custItems must be non-null, because insertCustItems reads its length.
                    insertCustItems(mc[i].custItems, mc[i].mId, menuID);

                }
                return null;
            }
        }.execute();
    }

    /**
     * Seeds custItems_table with one quantity-0 row per item, linked to its parent through vCustId
     * and to the menu item through vMenuId. It runs synchronously on the caller's thread, which
     * here is the background thread of insertMenuCustomization.
     */
    private void insertCustItems(final MenuCustItem[] mci, final String cust_id, final String menu_id) {
        Cursor cursor = null;
        // Stays -1 until the lookup on vID = menu_id returns a row; it is set once per call, not
        // once per item.
        int quantity = -1;
        for (int i = 0; i < mci.length; i++) {
            try {
                cursor = DatabaseWrapper.getInstance(mContext)
                        .query("custItems_table", null,
                                "vID = ?",
                                new String[] { menu_id }, null);
                if (cursor != null && cursor.getCount() > 0 && cursor.moveToFirst()) {
                    quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                }

            } catch (SQLException e) {
                e.printStackTrace();
            } finally {
                if (cursor != null)
                    cursor.close();
            }
            if (quantity == -1) {
                ContentValues custItemValues = new ContentValues();
                custItemValues.put("vMenuId", menu_id);
                custItemValues.put("vItemId", mci[i].mId);
                custItemValues.put("vCustId", cust_id);
                custItemValues.put("vMenuitem", mci[i].name);
                custItemValues.put("iCost", mci[i].cost);
                custItemValues.put("iQuantity", 0);
                DatabaseWrapper.getInstance(mContext)
                        .insertorreplace("custItems_table", null,
                                custItemValues);

            }

        }
    }

    /**
     * Removes one unit from the plain cart row for menuList[position], the row whose vID is the
     * bare menu id; suffixed copies are not touched. When a unit less would fall below minQuantity
     * the row goes straight to 0, and at 0 the item's addon, customization and customization item
     * rows are reset to 0 too. Count, total and item quantities are then refreshed.
     */
    public void minusMenuFromCart(final ArrayList<Menu> menuList, final int position, final IAddToCartListener listener) {
        final Menu items = menuList.get(position);
        new AsyncTask<Void, Void, Long>() {

            @Override
            protected Long doInBackground(Void... params) {
                Cursor cursor = null;
                int quantity = 0;
                try {
                    cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?",
                            new String[]{items.menuId}, null);
                    if (cursor != null) {
                        if (cursor.moveToFirst())
                            quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                // Going below minQuantity empties the row instead: quantity becomes 1, so the
                // value written is 0. Example: minQuantity 3 with quantity 3 writes 0; minQuantity
                // 0 with quantity 2 writes 1; with no row (quantity 0) the update below matches
                // nothing.
                if (quantity - 1 < items.minQuantity)
                    quantity = 1;

                ContentValues contentValues = new ContentValues();
                contentValues.put("vTitle", items.title);
                contentValues.put("vDescription", items.description);
                contentValues.put("vID", items.menuId);
                contentValues.put("iCost", items.cost);
                // The values omit iMinQuantity, so the update leaves the stored minimum as it was.
                contentValues.put("iQuantity", quantity - 1);
                contentValues.put("iPosItemId", items.pos_itemId);
                contentValues.put("iPosCode", items.pos_idine_sitemCode);
                contentValues.put("iPosUom", items.pos_idine_uom);
                long id;
                id = DatabaseWrapper.getInstance(mContext).update("menucart_table", contentValues, "vID = ?",
                        new String[]{items.menuId});

                // quantity now equals the value just written. At 0, the child rows under the bare
                // menu id are reset so they stop counting in calculateTotal.
                quantity--;
                if (quantity == 0) {
                    ContentValues resetValues = new ContentValues();
                    resetValues.put("iQuantity", 0);
                    long addonRows = DatabaseWrapper.getInstance(mContext).update("menuAddOns_table", resetValues, "vMenuId = ?",
                            new String[]{items.menuId});
                    Log.i("casey", "casey minus MENU_ADDONS : " + addonRows);

                    long customizationRows = DatabaseWrapper.getInstance(mContext).update("menuCustomizations_table", resetValues,
                            "vMenuId = ?",
                            new String[]{items.menuId});

                    Log.i("casey", "casey minus MENU_ADDONS : " + customizationRows);

                    long custItemRows = DatabaseWrapper.getInstance(mContext).update("custItems_table", resetValues, "vMenuId = ?",
                            new String[]{items.menuId});

                    Log.i("casey", "casey minus MENU_ADDONS : " + custItemRows);

                }
                // The task's result is the cart count, which onPostExecute does not use; it starts
                // fresh count and total tasks instead.
                id = DatabaseWrapper.getInstance(mContext).getCartCount();
                return id;
            }

            @Override
            protected void onPostExecute(Long id) {
                setMenuCartCount(listener);
                calculateTotal(listener);
                // Reloads each Menu's quantity without seeding rows (isGetdata true) and hands the
                // list to onAddComplete; this runs as its own task, queued after the count and
                // total tasks.
                addMenuToCart(menuList, true, listener);

            }
        }.execute();

    }

    /**
     * Re-reads cart quantities for the stored mMenuList and returns the list through
     * onAddComplete. Only items whose local quantity is already above 0 and that have a cart row
     * are updated; items at 0 locally stay at 0 even if the cart holds them.
     */
    public void refreshSearchView(final IAddToCartListener listener) {
        new AsyncTask<Void, Void, ArrayList<Menu>>() {

            @Override
            protected ArrayList<Menu> doInBackground(Void... params) {
                if (mMenuList != null) {
                    Cursor cursor = null;
                    for (int i = 0; i < mMenuList.size(); i++) {
                        try {
                            cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null, "vID = ?",
                                    new String[]{mMenuList.get(i).menuId}, null);
                            if (cursor != null) {
                                if (cursor.getCount() > 0 && mMenuList.get(i).getQuantity() > 0) {
                                    if (cursor.moveToFirst()) {
                                        int quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                        mMenuList.get(i).setQuantity(quantity);
                                    }
                                }
                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null)
                                cursor.close();
                        }

                    }
                }
                // Returns the same list object whose quantities were updated in place.
                return mMenuList;
            }

            @Override
            protected void onPostExecute(ArrayList<Menu> array) {
                listener.onAddComplete(array);
            }
        }.execute();

    }

    /**
     * Callbacks made from onPostExecute on the main thread: setCartCount by setMenuCartCount,
     * onCartTotal by calculateTotal, onAddComplete by refreshSearchView and the private
     * addMenuToCart, and loadMinusCartDialog by calculateMinusMenuTotal.
     */
    public interface IAddToCartListener {
        void setCartCount(String count);

        void onCartTotal(Double total);

        void onAddComplete(ArrayList<Menu> menu);

        void loadMinusCartDialog(ArrayList<MenuCart> array);
    }

    /**
     * Builds the list for the minus dialog. It covers every cart row of menuId (vID menuId or
     * menuId_n) with quantity above 0, suffixed copies included, each with its selected
     * customizations and addons. The listener gets null if no cursor came back, and an empty list
     * when nothing matches.
     */
    public void calculateMinusMenuTotal(final String menuId, final IAddToCartListener listener) {
        // Works in the background and hands the list to loadMinusCartDialog on the main thread; it
        // updates subcost along the way.
        new AsyncTask<Void, Void, ArrayList<MenuCart>>() {

            @Override
            protected ArrayList<MenuCart> doInBackground(Void... params) {
                // Reset first so that the sum covers only the rows of this call.
                subcost = 0;
                String query = " select * from menucart_table where vID = ? OR vID glob ?";
                Cursor cursor = null;
                ArrayList<MenuCart> array = null;
                try {
                    // Same lookup as in addMenuToCart: the bare id plus every vID that matches
                    // menuId_ followed by anything.
                    cursor = DatabaseWrapper.getInstance(mContext).rawQuery(query, new String[]{menuId, menuId + "_*"});
                    if (cursor != null) {
                        array = new ArrayList<MenuCart>();
                        if (cursor.moveToFirst()) {
                            while (true) {
                                if (cursor.isAfterLast())
                                    break;
                                // Rows at quantity 0, such as seed rows or emptied items, are left
                                // out of both the list and the sum.
                                if (cursor.getInt(cursor.getColumnIndex("iQuantity")) == 0) {
                                    cursor.moveToNext();
                                    continue;
                                }
                                String title = cursor.getString(cursor.getColumnIndex("vTitle"));
                                String description = cursor.getString(cursor.getColumnIndex("vDescription"));
                                int quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                                int minQuantity = cursor.getInt(cursor.getColumnIndex("iMinQuantity"));
                                String id = cursor.getString(cursor.getColumnIndex("vID"));
                                double cost = cursor.getDouble(cursor.getColumnIndex("iCost"));
                                String pos_itemId = cursor.getString(cursor.getColumnIndex("iPosItemId"));
                                int pos_idine_sitemCode = cursor.getInt(cursor.getColumnIndex("iPosCode"));
                                String pos_idine_sitemUom = cursor.getString(cursor.getColumnIndex("iPosUom"));
                                // Example: cost 100 and quantity 2 add 200 to subcost. A selected
                                // customization item of cost 10 and quantity 1 then adds 20, and
                                // an addon of cost 15 and quantity 2 adds 60, for 280.
                                subcost = subcost + (quantity * cost);
                                MenuCustomization[] mc = null;
                                // Looked up by this row's own vID, so each suffixed copy shows
                                // only the selections stored under its own key.
                                Cursor subCursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null, "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )",
                                        new String[]{id, "0", "1"}, null);
                                if (subCursor != null && subCursor.getCount() > 0) {
                                    mc = new MenuCustomization[subCursor.getCount()];
                                    subCursor.moveToFirst();
                                    int index = 0;
                                    while (true) {
                                        if (subCursor.isAfterLast())
                                            break;
                                        String custId = subCursor.getString(subCursor.getColumnIndex("vItemId"));
                                        String custName = subCursor.getString(subCursor.getColumnIndex("vMenuitem"));
                                        // Matched by vCustId, which for suffixed copies carries
                                        // the same suffix as the parent's vItemId.
                                        Cursor cust = DatabaseWrapper.getInstance(mContext).query("custItems_table", null, "iQuantity > ? AND vCustId = ?",
                                                new String[]{"0", custId}, null);
                                        MenuCustItem[] mci = null;
                                        if (cust != null && cust.getCount() > 0) {
                                            mci = new MenuCustItem[cust.getCount()];
                                            cust.moveToFirst();
                                            int subIndex = 0;
                                            while (true) {
                                                if (cust.isAfterLast())
                                                    break;
                                                double itemCost = cust.getDouble(cust.getColumnIndex("iCost"));
                                                int itemQuantity = cust.getInt(cust.getColumnIndex("iQuantity"));
                                                if (itemQuantity > 0) {
                                                    subcost = subcost + itemQuantity * itemCost * quantity;
                                                    String mID = cust.getString(cust.getColumnIndex("vItemId"));
                                                    mci[subIndex] = new MenuCustItem(mID, itemCost,
                                                            itemQuantity, cust.getString(cust.getColumnIndex("vMenuitem")),
                                                            cust.getString(cust.getColumnIndex("vCustId")));
                                                }
                                                cust.moveToNext();
                                                subIndex++;
                                            }
                                            int isSelect = subCursor.getInt(subCursor.getColumnIndex("iSelect"));
                                            // Parents with no selected items, such as a mandatory
                                            // one whose items were all left at 0, leave a null
                                            // slot in mc.
                                            mc[index] = new MenuCustomization(isSelect, custName, mci, custId, 1);
                                        }
                                        if (cust != null)
                                            cust.close();
                                        index++;
                                        subCursor.moveToNext();
                                    }
                                }

                                MenuAddons[] ma = null;
                                Cursor addonsCursor = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null, "vMenuId = ? AND iQuantity > ?",
                                        new String[]{id, "0"}, null);
                                if (addonsCursor != null && addonsCursor.getCount() > 0) {
                                    ma = new MenuAddons[addonsCursor.getCount()];
                                    // index moves only when an addon is stored, so ma fills from
                                    // the front; the query already limits rows to quantity above
                                    // 0.
                                    int index = 0;
                                    addonsCursor.moveToFirst();
                                    while (true) {
                                        if (addonsCursor.isAfterLast())
                                            break;
                                        double itemCost = addonsCursor.getDouble(addonsCursor.getColumnIndex("iCost"));
                                        int itemQuantity = addonsCursor.getInt(addonsCursor.getColumnIndex("iQuantity"));
                                        if (itemQuantity > 0) {
                                            subcost = subcost + itemQuantity * itemCost * quantity;
                                            String add_id = addonsCursor.getString(addonsCursor.getColumnIndex("vItemId"));
                                            ma[index] = new MenuAddons(add_id
                                                    , itemCost, itemQuantity,
                                                    addonsCursor.getString(addonsCursor.getColumnIndex("vMenuitem")),
                                                    addonsCursor.getString(addonsCursor.getColumnIndex("vCtgName")),
                                                    addonsCursor.getInt(addonsCursor.getColumnIndex("iMin")),
                                                    addonsCursor.getInt(addonsCursor.getColumnIndex("iMax")));
                                            index++;
                                        }
                                        addonsCursor.moveToNext();
                                    }
                                }

                                // Built from the row's own vID, so suffixed copies appear as
                                // separate entries with their own quantity and selections.
                                MenuCart menuCart = new MenuCart(title, description, id, cost, quantity);
                                menuCart.setCustomizations(mc);
                                menuCart.setAddons(ma);
                                menuCart.setMinQuantity(minQuantity);
                                menuCart.setPos_itemId(pos_itemId);
                                menuCart.setPosIdineSitemCode(pos_idine_sitemCode);
                                menuCart.setPosIdineUom(pos_idine_sitemUom);
                                array.add(menuCart);
                                if (addonsCursor != null)
                                    addonsCursor.close();
                                if (subCursor != null)
                                    subCursor.close();

                                // Advanced after the inner cursors have closed, and the outer loop
                                // stops once it runs past the last row.
                                cursor.moveToNext();
                            }

                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
                return array;
            }

            @Override
            protected void onPostExecute(ArrayList<MenuCart> array) {
                // Receives null if rawQuery returned no cursor or threw before the list was
                // created.
                listener.loadMinusCartDialog(array);
            }
        }.execute();

    }
}
