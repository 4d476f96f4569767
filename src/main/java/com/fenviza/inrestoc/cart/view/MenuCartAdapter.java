/*
 * Lists the rows of the cart table in a RecyclerView and lets the user change each row's quantity
 * or reopen and edit its customizations and add-ons. Each bound row shows its line total: base
 * cost plus extras, times quantity. The plus, minus and edit actions run their SQLite work through
 * DatabaseWrapper on AsyncTasks. The edit path loads the item's option rows, builds a dialog
 * around the shared fields totalCost and addonsByCategory, validates the choices on save and
 * rewrites the child tables in updateMenuToCart. After each write, onCartUpdated refreshes the
 * host chosen by the constructor: MenuModel with its listener, MenuFragment, or MenuCartFragment.
 */
package com.fenviza.inrestoc.cart.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.support.v7.widget.CardView;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.MenuCartFragment;
import com.fenviza.inrestoc.menu.model.MenuModel;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.menu.view.MenuFragment;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.util.Utils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Three hosts can own this adapter, and the constructor used decides which of mModel,
 * mMenuFragment and mMenuCartFragemnt is set. The refresh code checks them in that order, so
 * exactly one host is notified after a database write.
 */
public class MenuCartAdapter extends RecyclerView.Adapter<MenuCartAdapter.MenuViewHolder> {
    private Context mContext;
    private MenuCartFragment mMenuCartFragemnt;
    private MenuFragment mMenuFragment;
    /**
     * Holds the open edit dialog. displayCustomDialog does nothing while it is showing, and both
     * SAVE and CANCEL reset it to null so that a later edit can open a new one.
     */
    Dialog dialog;
    private MenuModel.IAddToCartListener listener;
    private MenuModel mModel;
    List<MenuCart> menuItems;
    /**
     * Running per-unit price of the item shown in the edit dialog. displayCustomDialog seeds it
     * and every option click adjusts it. It is a field because the anonymous listeners cannot
     * assign to captured local variables.
     */
    double totalCost = 0;
    /**
     * Set only by the MenuFragment constructor. When true, onBindViewHolder hides the add button
     * and refreshes go to mMenuFragment.
     */
    private boolean fromMenuFragment = false;
    /**
     * Maps each add-on category name to that category's options. displayCustomDialog rebuilds it,
     * and checkAddonCount and updateMenuToCart read it afterwards for the min and max limits.
     * Because it is a HashMap, the order of the category sections in the dialog is not fixed.
     */
    Map<String, ArrayList<MenuAddons>> addonsByCategory = new HashMap<String, ArrayList<MenuAddons>>();

    /**
     * MenuModel host. mModel takes priority in the refresh dispatch, and a non-null listener makes
     * onBindViewHolder hide the add button.
     */
    public MenuCartAdapter(List<MenuCart> menuCart, Activity mActivity, MenuModel mModel, MenuModel.IAddToCartListener listener) {
        menuItems = menuCart;
        mContext = mActivity;
        this.mModel = mModel;
        this.listener = listener;
    }

    /**
     * Cart-screen host. mModel stays null and fromMenuFragment stays false, so each refresh ends
     * in MenuCartFragment.calculateTotal(true). This is the only host for which the add button
     * stays visible.
     */
    public MenuCartAdapter(List<MenuCart> menuCart, MenuCartFragment menuCartFragment) {
        menuItems = menuCart;
        mContext = menuCartFragment.getContext();
        mMenuCartFragemnt = menuCartFragment;
    }

    /**
     * MenuFragment host. Refreshes recount the cart, recompute totals and re-run initUI on the
     * fragment.
     */
    public MenuCartAdapter(List<MenuCart> menuCart, MenuFragment menuFragment, boolean fromMenuFragment) {
        menuItems = menuCart;
        mContext = menuFragment.getContext();
        mMenuFragment = menuFragment;
        this.fromMenuFragment = fromMenuFragment;
    }

    /**
     * Replaces the backing list without calling notifyDataSetChanged, so the RecyclerView keeps
     * showing the old rows until the caller notifies it.
     */
    public void setItems(List<MenuCart> menuCart) {
        menuItems = menuCart;
    }

    @Override
    public MenuViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // attachToRoot is false because RecyclerView adds the row view itself. Passing the parent
        // still lets the layout params of the row resolve.
        View v = LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.menucart_items, viewGroup, false);
        return new MenuViewHolder(v);
    }

    /**
     * Fills one row and wires its buttons. The price is (base cost + sum of customization item
     * costs + sum of add-on cost × add-on quantity) × quantity. For example, base 100, one
     * customization item at 20, one add-on at 15 with Qty 2 and a row quantity of 3 gives
     * 100+20+30 = 150 per unit and 450 shown.
     */
    @Override
    public void onBindViewHolder(MenuViewHolder menuViewHolder, final int position) {
        menuViewHolder.nameView.setText(menuItems.get(position).title);

        String description = menuItems.get(position).description;
        // Both branches set visibility explicitly because holders are recycled, and a reused
        // holder would otherwise keep the previous row's state.
        if(description != null && !description.isEmpty()){
            menuViewHolder.descView.setText(description);
            menuViewHolder.descView.setVisibility(View.VISIBLE);
        }else{
            menuViewHolder.descView.setVisibility(View.GONE);
        }

        String otherItems = "";
        double customizationTotal = 0;
        // Null customization entries and entries without items are skipped. Each item's cost is
        // added once, and its own quantity field is not used here.
        if (menuItems.get(position).getCustomizations() != null && menuItems.get(position).getCustomizations().length > 0) {
            MenuCustomization[] customizations = menuItems.get(position).getCustomizations();
            for (int i = 0; i < customizations.length; i++) {
                if (customizations[i] != null && customizations[i].custItems != null) {
                    for (int j = 0; j < customizations[i].custItems.length; j++) {
                        customizationTotal += customizations[i].custItems[j].cost;
                        otherItems += customizations[i].custItems[j].name + " " +
                                mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                                .format(customizations[i].custItems[j].cost) + "\n";
                    }
                }
            }
        }

        // Add-ons count cost × quantity toward the total, while the summary text shows the
        // quantity and the unit cost.
        if (menuItems.get(position).getAddons() != null && menuItems.get(position).getAddons().length > 0) {
            MenuAddons[] addons = menuItems.get(position).getAddons();
            if (addons != null) {
                for (int i = 0; i < addons.length; i++) {
                    if (addons[i] != null) {
                        customizationTotal += addons[i].cost * addons[i].quantity;
                        otherItems += addons[i].name + " (Qty:" + addons[i].quantity + ") " +
                                mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                                .format(addons[i].cost) + "\n";
                    }
                }
            }
        }

        // The edit link and the summary appear only when at least one extra produced a line of
        // text. The text is reset to null in the other branch so that a recycled holder shows no
        // stale extras.
        if ((menuItems.get(position).getAddons() != null || menuItems.get(position).getCustomizations() != null) && !otherItems.isEmpty()) {
            menuViewHolder.editAddonView.setVisibility(View.VISIBLE);
            menuViewHolder.otherItemsView.setVisibility(View.VISIBLE);
            menuViewHolder.otherItemsView.setText(otherItems);
        } else {
            menuViewHolder.editAddonView.setVisibility(View.GONE);
            menuViewHolder.otherItemsView.setVisibility(View.GONE);
            menuViewHolder.otherItemsView.setText(null);
        }

        // Per-unit price including extras. It is final because the edit listener captures it and
        // passes it to the dialog as the starting totalCost.
        final double itemCost = customizationTotal + menuItems.get(position).cost;
        double lineTotal = itemCost * menuItems.get(position).quantity;

        menuViewHolder.priceView.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                .format(lineTotal));
        // This condition never changes for one adapter instance, so every row of a model-hosted or
        // MenuFragment-hosted list hides the add button.
        if (listener != null||fromMenuFragment) {
            menuViewHolder.addView.setVisibility(View.GONE);
        }
        // position is captured at bind time, but menuItems.get(position) is evaluated at click
        // time against whatever list setItems installed last.
        menuViewHolder.addView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addMenuToCart(menuItems.get(position));
            }
        });
        menuViewHolder.minusView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                minusMenuFromCart(menuItems.get(position));
            }
        });
        // These arrays are fields of the listener so that doInBackground can fill them and
        // onPostExecute can read them on the main thread. A later click on the same row reuses the
        // same listener object.
        menuViewHolder.editAddonView.setOnClickListener(new View.OnClickListener() {
            MenuCustomization[] customizationsList = null;
            MenuAddons[] addonsList = null;

            @Override
            public void onClick(View view) {
                new AsyncTask<Void, Void, String>() {

                    // Loads the item's option set: the cart row, then its customization groups,
                    // each group's items, and its add-ons. The queries are chained by vID,
                    // vMenuId, vItemId and vCustId.
                    protected String doInBackground(Void... params) {
                        String menuId = null;
                        String menuIdToQuery;
                        // When Utils.hexChecker returns true for the id, its last two characters
                        // are dropped before querying. For example, if it returns true for "P7_2",
                        // the query uses "P7", so the option rows stored under the base id are the
                        // ones loaded.
                        boolean hasTags = Utils.hexChecker('_', menuItems.get(position).menuId);
                        if (hasTags) {
                             menuIdToQuery = menuItems.get(position).menuId.substring(0, menuItems.get(position).menuId.length() - 2);
                        }else{
                            menuIdToQuery = menuItems.get(position).menuId;
                        }
                        Cursor cursor = null;
                        Cursor customizationCursor = null;
                        Cursor custItemCursor = null;
                        Cursor addonCursor = null;
                        try {
                            // Every matching cart row is walked. The arrays are rebuilt for each
                            // one, so the last row's children are the ones the dialog receives.
                            cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table",
                                    null, "vID = ?", new String[]{menuIdToQuery}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                int count;
                                while (!cursor.isAfterLast()) {
                                    menuId = cursor.getString(cursor.getColumnIndex("vID"));
                                    customizationCursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table",
                                            null, "vMenuId = ?", new String[]{menuId}, null);
                                    if (customizationCursor != null && customizationCursor.getCount() > 0) {
                                        count = 0;
                                        // The array is sized to the group count. A group whose
                                        // item query returns nothing leaves a null slot, but count
                                        // still advances so that slots stay aligned with cursor
                                        // rows. displayCustomDialog skips null slots.
                                        customizationsList = new MenuCustomization[customizationCursor.getCount()];
                                        customizationCursor.moveToFirst();
                                        while (!customizationCursor.isAfterLast()) {
                                            String itemId = customizationCursor.getString(customizationCursor.getColumnIndex("vItemId"));
                                            String name = customizationCursor.getString(customizationCursor.getColumnIndex("vMenuitem"));
                                            custItemCursor = DatabaseWrapper.getInstance(mContext).query("custItems_table", null,
                                                    "vCustId = ?", new String[]{itemId}, null);
                                            // Items belong to a group when their vCustId equals
                                            // the group's vItemId, so this cursor holds one
                                            // group's choices.
                                            if (custItemCursor != null && custItemCursor.getCount() > 0) {
                                                int j = 0;
                                                MenuCustItem[] custItems = new MenuCustItem[custItemCursor.getCount()];
                                                custItemCursor.moveToFirst();
                                                while (!custItemCursor.isAfterLast()) {
                                                    double cost = custItemCursor.getDouble(custItemCursor.getColumnIndex("iCost"));
                                                    int quantity = custItemCursor.getInt(custItemCursor.getColumnIndex("iQuantity"));
                                                    custItems[j] = new MenuCustItem(custItemCursor.getString(custItemCursor.getColumnIndex("vItemId")),
                                                            cost, quantity, custItemCursor.getString(custItemCursor.getColumnIndex("vMenuitem")),
                                                            custItemCursor.getString(custItemCursor.getColumnIndex("vCustId")));
                                                    custItemCursor.moveToNext();
                                                    j++;
                                                }
                                                // Each item cursor is closed inside its group
                                                // iteration, before the next group opens a new one.
                                                if (custItemCursor != null) {
                                                    custItemCursor.close();
                                                }
                                                int select = customizationCursor.getInt(customizationCursor.getColumnIndex("iSelect"));
                                                MenuCustomization menuCustomization = new MenuCustomization(select, name, custItems, itemId,
                                                        customizationCursor.getInt(customizationCursor.getColumnIndex("bMandatory")));
                                                customizationsList[count] = menuCustomization;
                                            }
                                            customizationCursor.moveToNext();
                                            count++;
                                        }
                                    }
                                    // Add-ons are queried for every cart row, whether or not any
                                    // customization groups were found.
                                    addonCursor = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null,
                                            "vMenuId = ?", new String[]{menuId}, null);
                                    if (addonCursor != null && addonCursor.getCount() > 0) {
                                        addonsList = new MenuAddons[addonCursor.getCount()];
                                        count = 0;
                                        addonCursor.moveToFirst();
                                        while (!addonCursor.isAfterLast()) {
                                            String itemId = addonCursor.getString(addonCursor.getColumnIndex("vItemId"));
                                            String name = addonCursor.getString(addonCursor.getColumnIndex("vMenuitem"));
                                            double cost = addonCursor.getDouble(addonCursor.getColumnIndex("iCost"));
                                            int quantity = addonCursor.getInt(addonCursor.getColumnIndex("iQuantity"));
                                            String categoryName = addonCursor.getString(addonCursor.getColumnIndex("vCtgName"));
                                            int addonsMin = addonCursor.getInt(addonCursor.getColumnIndex("iMin"));
                                            int addonsMax = addonCursor.getInt(addonCursor.getColumnIndex("iMax"));
                                            MenuAddons menuAddons = new MenuAddons(itemId, cost, quantity, name, categoryName, addonsMin, addonsMax);
                                            addonsList[count] = menuAddons;
                                            addonCursor.moveToNext();
                                            count++;
                                        }
                                    }
                                    // The child cursors are closed per cart row. The outer cursor
                                    // is closed in finally, so it is released even after an
                                    // SQLException.
                                    if (addonCursor != null) {
                                        addonCursor.close();
                                    }
                                    if (customizationCursor != null) {
                                        customizationCursor.close();
                                    }
                                    cursor.moveToNext();
                                }
                            }
                            // Returns the last vID read, or null when no cart row matched. The
                            // dialog is shown either way.
                            return menuId;
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        return menuId;
                    }

                    @Override
                    protected void onPostExecute(String menuId) {
                        super.onPostExecute(menuId);
                        showDialog(menuId);
                    }

                    protected void showDialog(String menuId) {
                        // The option arrays loaded from the database become the dialog's choices.
                        // The row's own customizations and addons decide which choices start
                        // checked, and itemCost becomes the starting price.
                        displayCustomDialog(menuItems.get(position), addonsList, customizationsList, itemCost);
                    }
                }.execute();
            }
        });
        menuViewHolder.countView.setText(Integer.toString(menuItems.get(position).quantity));
    }

    /**
     * Adds one unit of the row in the background and then asks MenuCartFragment to recompute its
     * totals. The count is read from the table instead of from menu.quantity, so each tap builds
     * on the latest stored value.
     */
    private void addMenuToCart(final MenuCart menu) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                Cursor cursor = null;
                int quantity = 0;
                try {
                    cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null,
                            "vID = ?", new String[]{menu.menuId}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // If no row matches or the query throws, quantity stays 0 and the new
                        // quantity becomes 1.
                        quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                quantity++;
                // Catering orders jump straight to the item's minimum quantity. For example, with
                // minQuantity 10 a stored 0 becomes 1 and then 10, while a stored 10 becomes 11.
                if(ChooseDeliveryBaseUI.isCatering && menu.minQuantity>quantity){
                    quantity=menu.minQuantity;
                }
                // The whole row is rewritten from the MenuCart fields, not only iQuantity, so the
                // title, cost and POS columns are refreshed on every tap.
                ContentValues values = new ContentValues();
                values.put("vTitle", menu.title);
                values.put("vDescription", menu.description);
                values.put("vID", menu.menuId);
                values.put("iCost", menu.cost);
                values.put("iPosItemId", menu.getPos_itemId());
                values.put("iPosCode", menu.getPosIdineSitemCode());
                values.put("iPosUom", menu.getPos_idine_uom());
                values.put("iQuantity", quantity);

                if (quantity > 0) {
                    long id = DatabaseWrapper.getInstance(mContext).update("menucart_table",
                            values, "vID = ?", new String[]{menu.menuId});
                    return id;
                } else {
                    long id = DatabaseWrapper.getInstance(mContext).insertorreplace("menucart_table",
                            null, values);
                    return id;
                }
            }

            @Override
            protected void onPostExecute(Long aLong) {
                super.onPostExecute(aLong);
                onCartUpdated(aLong);
            }

            // Calls mMenuCartFragemnt directly, which is set only by the cart-fragment
            // constructor, the one host whose add button is visible.
            protected void onCartUpdated(Long aLong) {
                mMenuCartFragemnt.calculateTotal(true);
            }
        }.execute();
    }

    /**
     * Removes one unit in the background and clears the child rows once the quantity reaches zero.
     * It then refreshes whichever host is set.
     */
    private void minusMenuFromCart(final MenuCart menu) {
        new AsyncTask<Void, Void, Long>() {
            @Override
            protected Long doInBackground(Void... params) {
                Cursor cursor = null;
                int quantity = 0;
                try {
                    cursor = DatabaseWrapper.getInstance(mContext).query("menucart_table", null,
                            "vID = ?", new String[]{menu.menuId}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        quantity = cursor.getInt(cursor.getColumnIndex("iQuantity"));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                // A decrement that would fall below minQuantity drops the row to 0 instead. For
                // example, with minQuantity 5, stored 5 gives 4 < 5, so quantity becomes 1 and 0
                // is written, while stored 7 writes 6. With no stored row, quantity 0 gives -1 <
                // minQuantity 0, so 0 is written.
                if (quantity - 1 < menu.minQuantity) {
                    quantity = 1;
                }
                ContentValues values = new ContentValues();
                values.put("vTitle", menu.title);
                values.put("vDescription", menu.description);
                values.put("vID", menu.menuId);
                values.put("iCost", menu.cost);
                values.put("iQuantity", quantity - 1);

                values.put("iPosItemId", menu.getPos_itemId());
                values.put("iPosCode", menu.getPosIdineSitemCode());
                values.put("iPosUom", menu.getPos_idine_uom());


                // The cart row is updated first. When the new quantity is zero, the two branches
                // below diverge: for ids where Utils.hexChecker is true, the child rows and the
                // cart row itself are deleted, and for other ids the rows are kept with zero
                // quantities.
                long id = DatabaseWrapper.getInstance(mContext).update("menucart_table",
                        values, "vID = ?", new String[]{menu.menuId});
                //if quantity is 0 delete the vID
                if((quantity - 1) == 0 && Utils.hexChecker('_', menu.menuId)) {
                    // These deletions match vMenuId on the full id, suffix included, so the option
                    // rows stored under the stripped base id are untouched.
                    long addons = DatabaseWrapper.getInstance(mContext).delete("menuAddOns_table",
                            "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("alex", "MENU_ADDONS of menu ID deleted : " + menu.menuId + "No. of MENU_ADDONS"+ addons +"");

                    long custom = DatabaseWrapper.getInstance(mContext).delete("menuCustomizations_table",
                            "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("alex", "MENU_CUSTOMIZATION of menu ID deleted : " + menu.menuId + "No. of MENU_CUSTOMIZATION"+custom+"");

                    long cust_items = DatabaseWrapper.getInstance(mContext).delete("custItems_table",
                            "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("alex", "MENU_CUSTOMIZATION_ITEMS of menu ID deleted : " + menu.menuId + "No. of MENU_CUSTOMIZATION_ITEMS"+ cust_items +"");

                    DatabaseWrapper.getInstance(mContext).delete("menucart_table",
                            "vID = ?", new String[]{menu.menuId});
                    Log.i("alex", "MENU_ID deleted : " + menu.menuId);



                }else if ( (quantity-1) == 0) {

                    // For an id without the tag, the child rows stay in place with iQuantity 0.
                    // The edit dialog's queries by this id therefore still find its options.
                    ContentValues zeroQuantity = new ContentValues();
                    zeroQuantity.put("iQuantity", 0);
                    long addonRows = DatabaseWrapper.getInstance(mContext).update("menuAddOns_table",
                            zeroQuantity, "vMenuId = ?", new String[]{menu.menuId});

                    Log.i("sam", "sam minus MENU_ADDONS : " + addonRows);

                    long customizationRows = DatabaseWrapper.getInstance(mContext).update( "menuCustomizations_table",
                            zeroQuantity, "vMenuId = ?", new String[]{menu.menuId});

                    Log.i("sam", "sam minus MENU_ADDONS : " + customizationRows);

                    long custItemRows=DatabaseWrapper.getInstance(mContext).update("custItems_table",zeroQuantity,
                            "vMenuId = ?", new String[]{menu.menuId});

                    Log.i("sam", "sam minus MENU_ADDONS : " + custItemRows);
                }
                // The row count from the cart update is returned, and onCartUpdated ignores it.
                return id;
            }

            @Override
            protected void onPostExecute(Long aLong) {
                super.onPostExecute(aLong);
                onCartUpdated(aLong);
            }

            // Host refresh in priority order: mModel, then MenuFragment, then MenuCartFragment.
            // For a tagged id, calculateMinusMenuTotal receives the id without its last two
            // characters, the same base id the edit query uses.
            protected void onCartUpdated(Long aLong) {
                if (mModel != null) {
                    mModel.setMenuCartCount(listener);
                    mModel.calculateTotal(listener);
                    if (Utils.hexChecker('_', menu.menuId)) {
                        mModel.calculateMinusMenuTotal(menu.menuId.substring(0, menu.menuId.length() - 2), listener);
                    } else {
                        mModel.calculateMinusMenuTotal(menu.menuId, listener);
                    }
                } else if (fromMenuFragment) {
                    mMenuFragment.setMenuCartCount();
                    mMenuFragment.calculateTotal();
                    mMenuFragment.initUI();

                    if (Utils.hexChecker('_', menu.menuId)) {
                        mMenuFragment.calculateMinusMenuTotal(menu.menuId.substring(0, menu.menuId.length() - 2));
                    } else {
                        mMenuFragment.calculateMinusMenuTotal(menu.menuId);
                    }
                } else {
                    mMenuCartFragemnt.calculateTotal(true);
                }
            }
        }.execute();
    }

    @Override
    public int getItemCount() {
        return menuItems.size();
    }

    /**
     * Looks up each row view once per holder so that binding does not repeat findViewById.
     */
    public static class MenuViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        TextView nameView;
        TextView descView;
        TextView priceView;
        TextView countView;
        ImageView foodTypeView;
        ImageView minusView, addView;
        TextView otherItemsView;
        TextView editAddonView;

        MenuViewHolder(View itemView) {
            super(itemView);
            cardView = (CardView) itemView.findViewById(R.id.cv);
            // The lookups search under cardView, so R.id.cv in menucart_items must enclose all of
            // these views.
            nameView = (TextView) cardView.findViewById(R.id.name);
            descView = (TextView) cardView.findViewById(R.id.desc);
            priceView = (TextView) cardView.findViewById(R.id.price);
            countView = (TextView) cardView.findViewById(R.id.count);
            foodTypeView = (ImageView) cardView.findViewById(R.id.food_type);
            minusView = (ImageView) cardView.findViewById(R.id.minus_menu);
            addView = (ImageView) cardView.findViewById(R.id.add_menu);
            otherItemsView = (TextView) cardView.findViewById(R.id.otherItems);
            editAddonView = (TextView) cardView.findViewById(R.id.edit_addon);
        }
    }

    /**
     * Builds and shows the edit dialog. Customization groups become checkbox or radio lists, and
     * add-ons are grouped by category with per-item counters. Every click updates totalCost and
     * the selection lists, and SAVE validates these before handing them to updateMenuToCart.
     */
    private void displayCustomDialog(final MenuCart menu, final MenuAddons[] selectedAddons, MenuCustomization[] selectedCustomizations,
                                     Double subTotal) {
        // A second edit tap while the dialog is visible is ignored.
        if (dialog == null || !dialog.isShowing()) {
            // These collections are captured by the option listeners and read on SAVE. The parent
            // and item lists can hold duplicates, and remove deletes only the first match.
            final ArrayList<String> selectedCustParent = new ArrayList<>();
            final ArrayList<String> selectedCustItem = new ArrayList<>();
            final ArrayList<String> selectedAddonItem = new ArrayList<>();
            final ArrayList<String> mandatoryCustParent = new ArrayList<>();
            final Map<String, Integer> addonCount = new HashMap<>();
            final LayoutInflater inflater = LayoutInflater.from(mContext);
            View customView = inflater.inflate(R.layout.customization_layout, null);
            final Button acceptBut = (Button) customView.findViewById(R.id.accept_but);
            final Button cancelBut = (Button) customView.findViewById(R.id.cancel_but);

            TextView title = (TextView) customView.findViewById(R.id.menu_title);
            title.setText(menu.title);

            // subTotal already includes the extras the row currently has, so preselecting those
            // options below does not add their cost again.
            totalCost = subTotal;
            TextView menuCost = (TextView) customView.findViewById(R.id.menu_cost);
            menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                    .format(totalCost));

            // The row's current choices. Each one is matched against the loaded options to decide
            // the initial checked state.
            final MenuCustomization[] customizations = menu.customizations;
            MenuAddons[] addons = menu.addons;
            LinearLayout layout = (LinearLayout) customView.findViewById(R.id.ctg_layout);
            layout.removeAllViews();

            if (selectedCustomizations!= null) {
                for (int i = 0; i < selectedCustomizations.length; i++) {
                    if (selectedCustomizations[i] != null) {
                        View v = inflater.inflate(R.layout.customization_item_layout, layout, false);
                        TextView tv_title = (TextView) v.findViewById(R.id.customization_title);

                        tv_title.setText(selectedCustomizations[i].cust_name);
                        LinearLayout viewGroup = (LinearLayout) v.findViewById(R.id.radio_grp);
                        viewGroup.removeAllViews();

                        // Mandatory groups are recorded by id, and checkMandatoryFields requires
                        // at least one selected item from each of them on SAVE.
                        if (selectedCustomizations[i].isMandatory == 1) {
                            mandatoryCustParent.add(selectedCustomizations[i].mId);
                            TextView tvMandatory = (TextView) v.findViewById(R.id.mandatory_symbol);
                            tvMandatory.setVisibility(View.VISIBLE);
                        }

                        // A group with isMultiselect == 1 renders checkboxes, and any other value
                        // renders radio buttons, one view per option.
                        for (int j = 0; j < selectedCustomizations[i].custItems.length; j++) {
                            // set radio button or checkboxes based on select count
                            if (selectedCustomizations[i].isMultiselect == 1) {
                                View cv = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout) v, false);
                                TextView tv_item_name = (TextView) cv.findViewById(R.id.cust_item_name);
                                TextView tv_item_price = (TextView) cv.findViewById(R.id.cust_item_price);
                                final CheckBox cb_but = (CheckBox) cv.findViewById(R.id.r_button);
                                // The checkbox itself ignores taps, so only the row listener
                                // toggles it, and the checkmark, totalCost and the lists always
                                // change together.
                                cb_but.setClickable(false);
                                cb_but.setBackgroundResource(R.drawable.checkbox_drawable);
                                cv.setTag(R.id.accept_but, selectedCustomizations[i].custItems[j]);
                                if (customizations != null) {
                                    // Option ids are compared with current item ids after the
                                    // two-character suffix is stripped from ids where
                                    // Utils.hexChecker is true, so that a tagged copy matches its
                                    // base option.
                                    for (int k = 0; k < customizations.length; k++) {
                                        int itemCount = customizations[k].custItems.length;
                                        for (int m = 0; m < itemCount; m++) {
                                            String id = customizations[k].custItems[m].mId;
                                            if (Utils.hexChecker('_', id)) {
                                                id = id.substring(0, id.length() - 2);
                                            }
                                            if (selectedCustomizations[i].custItems[j].mId.equals(id)) {
                                                cb_but.setChecked(true);
                                                // A preselected item is added to the lists without
                                                // changing totalCost, because subTotal already
                                                // counts it.
                                                selectedCustItem.add(selectedCustomizations[i].custItems[j].mId);
                                                selectedCustParent.add(selectedCustomizations[i].mId);
                                            }
                                        }
                                    }
                                }

                                // Toggles one checkbox option. Unchecking subtracts item.cost and
                                // removes the item and its parent once, while checking adds both
                                // back. The cost label is redrawn from totalCost afterwards.
                                cv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MenuCustItem item = (MenuCustItem) view.getTag(R.id.accept_but);
                                        CheckBox cb_but = (CheckBox) view.findViewById(R.id.r_button);
                                        if (cb_but.isChecked()) {
                                            totalCost -= item.cost;
                                            selectedCustItem.remove(item.mId);
                                            selectedCustParent.remove(item.mParentID);
                                            cb_but.setChecked(false);
                                        } else {
                                            totalCost += item.cost;
                                            selectedCustItem.add(item.mId);
                                            selectedCustParent.add(item.mParentID);
                                            cb_but.setChecked(true);
                                        }

                                        TextView menuCost = (TextView) customView.findViewById(R.id.menu_cost);
                                        menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs)
                                                + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(totalCost));
                                    }
                                });

                                tv_item_name.setText(selectedCustomizations[i].custItems[j].name);
                                tv_item_price.setText(mContext.getResources().getString(R.string.Rs)
                                        + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(selectedCustomizations[i].custItems[j].cost));
                                viewGroup.addView(cv);
                            } else {
                                View rv = inflater.inflate(R.layout.menu_customization_radio_button, (LinearLayout) v, false);
                                TextView tv_item_name = (TextView) rv.findViewById(R.id.cust_item_name);
                                TextView tv_item_price = (TextView) rv.findViewById(R.id.cust_item_price);
                                RadioButton r_button = (RadioButton) rv.findViewById(R.id.r_button);
                                r_button.setBackgroundResource(R.drawable.radio_button_drawable);
                                // Options in one group get consecutive ids after the group's id.
                                // For a group id G, option j gets G+j+1, so three options get G+1,
                                // G+2 and G+3. The row stores that id under R.id.or_text so that
                                // the click handler can find its button.
                                r_button.setId(viewGroup.getId() + j + 1);
                                r_button.setClickable(false);
                                r_button.setTag(R.id.accept_but, selectedCustomizations[i].custItems[j]);
                                rv.setTag(R.id.or_text, viewGroup.getId() + j + 1);
                                if (customizations != null) {

                                    for (int k = 0; k < customizations.length; k++) {
                                        if (customizations[k] != null) {
                                            int itemCount = customizations[k].custItems.length;
                                            for (int m = 0; m < itemCount; m++) {
                                                String id = customizations[k].custItems[m].mId;
                                                if (Utils.hexChecker('_', id)) {
                                                    id = id.substring(0, id.length() - 2);
                                                }
                                                if (selectedCustomizations[i].custItems[j].mId.equals(id)) {
                                                    // Preselection happens before the change listener is
                                                    // attached further down, so it does not move
                                                    // totalCost.
                                                    r_button.setChecked(true);
                                                    selectedCustItem.add(selectedCustomizations[i].custItems[j].mId);
                                                    selectedCustParent.add(selectedCustomizations[i].mId);
                                                }
                                            }
                                        }
                                    }
                                }

                                // Flips the radio button. The cost change happens in
                                // onCheckedChanged, which setChecked calls synchronously, so the
                                // label drawn afterwards already shows the new total.
                                rv.setOnClickListener(new View.OnClickListener() {
                                    @Override
                                    public void onClick(View view) {
                                        MenuCustItem item = (MenuCustItem) view.getTag(R.id.accept_but);
                                        RadioButton button = (RadioButton) view.findViewById((Integer) view.getTag(R.id.or_text));
                                        if (button.isChecked()) {
                                            button.setChecked(false);
                                        } else {
                                            button.setChecked(true);
                                        }
                                        TextView menuCost = (TextView) customView.findViewById(R.id.menu_cost);
                                        menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                                                .format(totalCost));
                                    }
                                });

                                r_button.setTag(R.id.accept_but, selectedCustomizations[i].custItems[j]);
                                // Radio state drives the price: selecting adds the option's cost
                                // and deselecting subtracts it.
                                r_button.setOnCheckedChangeListener(new RadioButton.OnCheckedChangeListener() {
                                    @Override
                                    public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                                        MenuCustItem item = (MenuCustItem) compoundButton.getTag(R.id.accept_but);
                                        if (b) {
                                            // Clears every other option in this group. parent is
                                            // the group container, and ids are looked up inside
                                            // it, so groups that share the same base id do not
                                            // clash. Each setChecked(false) on a checked sibling
                                            // fires its own listener, which subtracts its cost.
                                            // For example, with A at 10 checked and B at 15
                                            // tapped, A loses 10 and B adds 15, a net change of
                                            // +5.
                                            ViewGroup parent = (ViewGroup) compoundButton.getParent().getParent();
                                            int firstChildID = parent.getId();
                                            int childID = firstChildID;
                                            for (int i = 0; i < parent.getChildCount(); i++) {
                                                if (compoundButton.getId() != childID + 1) {
                                                    RadioButton button = (RadioButton) parent.findViewById(childID + 1);
                                                    button.setChecked(false);
                                                }
                                                childID++;
                                            }
                                            totalCost += item.cost;
                                            selectedCustItem.add(item.mId);
                                            selectedCustParent.add(item.mParentID);
                                            // The button is already checked here, so
                                            // CompoundButton does not notify again.
                                            compoundButton.setChecked(true);
                                        } else {
                                            totalCost -= item.cost;
                                            selectedCustItem.remove(item.mId);
                                            selectedCustParent.remove(item.mParentID);
                                            compoundButton.setChecked(false);
                                        }
                                    }
                                });
                                tv_item_name.setText(selectedCustomizations[i].custItems[j].name);
                                tv_item_price.setText(mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).
                                        format(selectedCustomizations[i].custItems[j].cost));
                                viewGroup.addView(rv);
                            }
                        }
                        layout.addView(v);
                    }
                }
            }

            if (addonsByCategory != null) {
                // addonsByCategory is rebuilt for every dialog, also emptied for an item without
                // addons. checkAddonCount and updateMenuToCart later read it.
                addonsByCategory.clear();
            }
            // Groups the loaded add-ons by categoryName. put runs for both new and existing lists,
            // which is harmless for an existing list because it is the same object.
            if (selectedAddons != null) {
                for (int i = 0; i < selectedAddons.length; i++) {
                    ArrayList<MenuAddons> sListFromHashmap;
                    if (addonsByCategory.containsKey(selectedAddons[i].categoryName)) {
                        sListFromHashmap = addonsByCategory.get(selectedAddons[i].categoryName);
                        sListFromHashmap.add(selectedAddons[i]);
                    } else {
                        sListFromHashmap = new ArrayList<>();
                        sListFromHashmap.add(selectedAddons[i]);
                    }
                    addonsByCategory.put(selectedAddons[i].categoryName, sListFromHashmap);
                }
                // The single "Add-ons" section is built only when the load returned add-ons. Each
                // category becomes a nested block inside it.
                View v = inflater.inflate(R.layout.customization_item_layout, layout, false);
                TextView tv_title = (TextView) v.findViewById(R.id.customization_title);

                tv_title.setText("Add-ons");
                LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                // setMargins takes pixels, so this spacing is not scaled by screen density.
                layoutParams.setMargins(30, 30, 30, 0);
                LinearLayout addOnstensionMainLayout = (LinearLayout) v.findViewById(R.id.radio_grp);

                addOnstensionMainLayout.setLayoutParams(layoutParams);
                addOnstensionMainLayout.setBackground(null);
                int categoryCount = 0;

                for (Map.Entry<String, ArrayList<MenuAddons>> mapEntry : addonsByCategory.entrySet()) {
                    categoryCount++;
                    View tv_category = inflater.inflate(R.layout.customization_item_layout, (LinearLayout) v, false);
                    TextView tv_category_title = (TextView) tv_category.findViewById(R.id.customization_title);
                    // The title, minimum and maximum are all taken from the last entry in the
                    // category's list. checkAddonCount and updateMenuToCart read the limits the
                    // same way.
                    tv_category_title.setText(addonsByCategory.get(mapEntry.getKey()).get(addonsByCategory.get(mapEntry.getKey()).size() - 1).categoryName);
                    final TextView tv_addon_count = (TextView) tv_category.findViewById(R.id.addon_count_text);
                    tv_addon_count.setText(" Minimum : (" + addonsByCategory.get(mapEntry.getKey()).get(addonsByCategory.get(mapEntry.getKey()).size() - 1).addonsMin + ")" + "   " + "Maximum : (" + addonsByCategory.get(mapEntry.getKey()).get(addonsByCategory.get(mapEntry.getKey()).size() - 1).addonsMax + ")");
                    int minAddonsCount = addonsByCategory.get(mapEntry.getKey()).get(addonsByCategory.get(mapEntry.getKey()).size() - 1).addonsMin;
                    int maxAddonsCount = addonsByCategory.get(mapEntry.getKey()).get(addonsByCategory.get(mapEntry.getKey()).size() - 1).addonsMax;
                    // A category whose min and max are both 0 has its limits line hidden, which
                    // matches checkAddonCount treating it as unrestricted.
                    if ((minAddonsCount + maxAddonsCount) == 0) {
                        ((View) tv_addon_count.getParent()).setVisibility(View.GONE);
                    } else {
                        ((View) tv_addon_count.getParent()).setVisibility(View.VISIBLE);
                    }
                    LinearLayout linearLayout = (LinearLayout) tv_category.findViewById(R.id.radio_grp);
                    linearLayout.removeAllViews();
                    for (int i = 0; i < addonsByCategory.get(mapEntry.getKey()).size(); i++) {
                        // The id is reassigned on every pass, so the container keeps the id from
                        // its last item.
                        linearLayout.setId(categoryCount * 10 + 8665 + i);
                        View av = inflater.inflate(R.layout.menu_customization_checkbox, (LinearLayout) tv_category, false);
                        TextView tv_item_name = (TextView) av.findViewById(R.id.cust_item_name);
                        TextView tv_item_price = (TextView) av.findViewById(R.id.cust_item_price);
                        final RelativeLayout itemLayout = (RelativeLayout) av.findViewById(R.id.item_layout);
                        final LinearLayout layout_counter = (LinearLayout) av.findViewById(R.id.buttons_layout);
                        final CheckBox counter_checkbox = (CheckBox) av.findViewById(R.id.r_button);
                        final ImageView plusImageview = (ImageView) av.findViewById(R.id.add_menu);
                        final ImageView minusImageView = (ImageView) av.findViewById(R.id.minus_menu);
                        final TextView countView = (TextView) av.findViewById(R.id.count);
                        // The count text stays hidden, but it still stores the per-add-on count
                        // that the plus, minus and row listeners parse and copy into addonCount.
                        countView.setVisibility(View.GONE);
                        counter_checkbox.setClickable(false);
                        counter_checkbox.setBackgroundResource(R.drawable.checkbox_drawable);
                        av.setTag(R.id.accept_but, addonsByCategory.get(mapEntry.getKey()).get(i));

                        // Preselects add-ons that the row already has, stripping the tag suffix as
                        // the customizations do. The stored quantity goes into the counter and
                        // addonCount, and totalCost is unchanged because subTotal already includes
                        // it.
                        if (addons != null && addons.length != 0) {
                            int lineAddonCount = addons.length;
                            for (int m = 0; m < lineAddonCount; m++) {
                                String id = addons[m].mId;
                                if (Utils.hexChecker('_', id)) {
                                    id = id.substring(0, id.length() - 2);
                                }
                                if (addonsByCategory.get(mapEntry.getKey()).get(i).mId.equals(id)) {
                                    counter_checkbox.setChecked(true);
                                    layout_counter.setVisibility(View.VISIBLE);
                                    countView.setText("" + addons[m].quantity);
                                    selectedAddonItem.add(addonsByCategory.get(mapEntry.getKey()).get(i).mId);
                                    addonCount.put(addonsByCategory.get(mapEntry.getKey()).get(i).mId, Integer.parseInt(countView.getText().toString()));
                                }
                            }
                        }

                        plusImageview.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                // The row view carrying the MenuAddons tag is expected to sit
                                // three parents above the plus button. Changing the nesting in
                                // menu_customization_checkbox breaks this lookup and the
                                // ClassCastException guard of the cast.
                                LinearLayout linearLayout = (LinearLayout) v.getParent().getParent().getParent();
                                MenuAddons item = (MenuAddons) linearLayout.getTag(R.id.accept_but);
                                // Adds one unit. For example, a count of 2 with a cost of 15
                                // becomes 3, and totalCost rises by 15.
                                countView.setText("" + (Integer.parseInt(countView.getText().toString()) + 1));
                                totalCost += item.cost;
                                TextView menuCost = (TextView) customView.findViewById(R.id.menu_cost);
                                menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                                        .format(totalCost));
                                addonCount.put(item.mId, Integer.parseInt(countView.getText().toString()));
                            }
                        });

                        minusImageView.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                LinearLayout linearLayout = (LinearLayout) v.getParent().getParent().getParent();
                                MenuAddons item = (MenuAddons) linearLayout.getTag(R.id.accept_but);
                                CheckBox counter_checkbox = (CheckBox) ((LinearLayout) v.getParent().getParent().getParent()).findViewById(R.id.r_button);

                                // Above one unit, the count drops by one and one unit cost is
                                // subtracted. At one unit, the add-on is deselected entirely: the
                                // counter is hidden, the checkbox is cleared and it leaves
                                // selectedAddonItem and addonCount.
                                if ((Integer.parseInt(countView.getText().toString()) - 1) != 0) {
                                    totalCost -= item.cost;
                                    countView.setText("" + (Integer.parseInt(countView.getText().toString()) - 1));
                                    TextView menuCost = (TextView) customView.findViewById(R.id.menu_cost);
                                    menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                                            .format(totalCost));
                                    addonCount.put(item.mId, Integer.parseInt(countView.getText().toString()));
                                } else {
                                    layout_counter.setVisibility(View.GONE);
                                    totalCost -= item.cost;
                                    selectedAddonItem.remove(item.mId);
                                    counter_checkbox.setChecked(false);
                                    TextView menuCost = (TextView) customView.findViewById(R.id.menu_cost);
                                    menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                                            .format(totalCost));
                                    addonCount.remove(item.mId);
                                }
                            }
                        });

                        // Row tap toggles the add-on. Unchecking subtracts cost × current count,
                        // so 3 units at 15 remove 45. Checking adds a single unit and resets the
                        // counter to 1.
                        av.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                MenuAddons item = (MenuAddons) view.getTag(R.id.accept_but);
                                CheckBox cb_but = (CheckBox) view.findViewById(R.id.r_button);
                                if (cb_but.isChecked()) {
                                    totalCost -= (item.cost * Integer.parseInt(countView.getText().toString()));
                                    selectedAddonItem.remove(item.mId);
                                    cb_but.setChecked(false);
                                    layout_counter.setVisibility(View.GONE);
                                    addonCount.remove(item.mId);
                                } else {
                                    totalCost += item.cost;
                                    selectedAddonItem.add(item.mId);
                                    cb_but.setChecked(true);
                                    layout_counter.setVisibility(View.VISIBLE);
                                    countView.setText("1");
                                    addonCount.put(item.mId, Integer.parseInt(countView.getText().toString()));
                                }
                                TextView menuCost = (TextView) customView.findViewById(R.id.menu_cost);
                                menuCost.setText("Cost: " + mContext.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                                        .format(totalCost));
                            }
                        });
                        tv_item_name.setText(addonsByCategory.get(mapEntry.getKey()).get(i).name);
                        tv_item_price.setText(mContext.getResources().getString(R.string.Rs)
                                + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(addonsByCategory.get(mapEntry.getKey()).get(i).cost));
                        linearLayout.addView(av);
                    }
                    addOnstensionMainLayout.addView(tv_category);
                }
                layout.addView(v);
            }

            // A fresh Dialog is created for each edit. Removing the title and the window
            // background lets customization_layout draw its own frame.
            dialog = new Dialog(mContext);
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.setContentView(customView);
            ((Button) customView.findViewById(R.id.accept_but)).setText("SAVE");
            ((Button) customView.findViewById(R.id.cancel_but)).setText("CANCEL");
            acceptBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // SAVE checks the add-on ranges first and then the mandatory groups. Only when
                    // both pass does it close the dialog and persist the choices.
                    if (checkAddonCount(menu, selectedAddonItem)) {
                        boolean isProceed = true;
                        if (mandatoryCustParent.size() != 0) {
                            isProceed = checkMandatoryFields(selectedCustParent, mandatoryCustParent);
                            if (!isProceed) {
                                Toast.makeText(mContext, "Please select mandatory fields.", Toast.LENGTH_SHORT).show();
                            }
                        }
                        if (isProceed) {
                            dialog.dismiss();
                            dialog.cancel();
                            dialog = null;
                            // Rows rebind from the current menuItems here, while the database
                            // rewrite below runs afterwards in the background.
                            notifyDataSetChanged();

                            // remove duplicate parents while keeping their order
                            Set<String> set = new LinkedHashSet<>();
                            // newArrayList is an alias of selectedCustParent, so clearing and
                            // refilling it dedupes that same list in first-seen order. For
                            // example, [C1, C1, C2] becomes [C1, C2].
                            ArrayList<String> newArrayList = new ArrayList<>();
                            newArrayList = selectedCustParent;
                            set.addAll(newArrayList);
                            newArrayList.clear();
                            newArrayList.addAll(set);
                            updateMenuToCart(menu, selectedCustItem, selectedAddonItem, newArrayList, addonCount);
                        }
                    }
                }
            });
            // Cancel discards all changes. totalCost keeps its last value until the next dialog
            // seeds it again.
            cancelBut.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    dialog.dismiss();
                    dialog.cancel();
                    dialog = null;
                }
            });
            // The animation style is applied before show so that it also covers the entry
            // animation.
            dialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
            dialog.show();
        }
    }

    /**
     * Passes only if each limited category has between addonsMin and addonsMax distinct selected
     * add-ons, matching ids ignoring case. Counter quantities do not count. For example, with min
     * 1 and max 2, three selected items fail. The first failing category shows a toast and stops
     * the check.
     */
    private boolean checkAddonCount(MenuCart menu, ArrayList<String> selectedAddonItem) {
        MenuAddons[] addons = menu.addons;

        for (Map.Entry<String, ArrayList<MenuAddons>> mapEntry : addonsByCategory.entrySet()) {
            int minValue = addonsByCategory.get(mapEntry.getKey()).get(addonsByCategory.get(mapEntry.getKey()).size() - 1).addonsMin;
            int maxValue = addonsByCategory.get(mapEntry.getKey()).get(addonsByCategory.get(mapEntry.getKey()).size() - 1).addonsMax;

            // Both limits at zero mean the category is unrestricted.
            if (minValue == 0 && maxValue == 0) {
                continue;
            } else {
                int count = 0;
                ArrayList<MenuAddons> menuAddonsArrayList = addonsByCategory.get(mapEntry.getKey());
                for (int i = 0; i < menuAddonsArrayList.size(); i++) {
                    for (int j = 0; j < selectedAddonItem.size(); j++) {
                        if (menuAddonsArrayList.get(i).mId.equalsIgnoreCase(selectedAddonItem.get(j))) {
                            count = count + 1;
                        }
                    }
                }
                if (count >= minValue && count <= maxValue) {
                    continue;
                } else {
                    Toast.makeText(mContext, "Add-On count should be within range for " + mapEntry.getKey(), Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * This passes when every mandatory group has a selected entry. Each group counts once, however
     * many of its items are selected. The names are compared ignoring case.
     */
    private boolean checkMandatoryFields(ArrayList<String> selectedCustParent, ArrayList<String> mandatoryCustParent) {
        int matchedCount = 0;
        for (int i = 0; i < mandatoryCustParent.size(); i++) {
            for (int j = 0; j < selectedCustParent.size(); j++) {
                if (mandatoryCustParent.get(i).equalsIgnoreCase(selectedCustParent.get(j))) {
                    matchedCount++;
                    break;
                }
            }
        }
        // Each mandatory id can add at most one because of the break. The caller invokes this only
        // for a non-empty mandatory list.
        return matchedCount >= mandatoryCustParent.size();
    }

    /**
     * Rewrites the item's child rows from the dialog's selections in the background, then
     * refreshes the host. A tagged id clears its rows and inserts new ones whose ids carry the
     * suffix, and an untagged id zeroes its rows and writes the selections with insertorreplace.
     */
    private void updateMenuToCart(final MenuCart menu, final ArrayList<String> selectedCustItem, final ArrayList<String> selectedAddonItem,
                                  final ArrayList<String> selectedCustParent, final Map<String, Integer> addonCount) {
        new AsyncTask<Void, Void, Long>() {
            protected Long doInBackground(Void... params) {
                Cursor cursor = null;
                String menuId = menu.menuId;
                // The last two characters of the id are appended to copied ids when hasTags is
                // true, so "P7_2" yields "_2". This runs for every id, tagged or not.
                String tagIdentifier = menu.menuId.substring(menu.menuId.length() - 2, menu.menuId.length());
                boolean hasTags = Utils.hexChecker('_', menuId);
                if (hasTags) {
                    long addons = DatabaseWrapper.getInstance(mContext).delete("menuAddOns_table",
                            "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("alex", "MENU_ADDONS of menu ID deleted : " + menu.menuId + "No. of MENU_ADDONS" + addons + "");

                    long custom = DatabaseWrapper.getInstance(mContext).delete("menuCustomizations_table",
                            "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("alex", "MENU_CUSTOMIZATION of menu ID deleted : " + menu.menuId + "No. of MENU_CUSTOMIZATION" + custom + "");

                    long cust_items = DatabaseWrapper.getInstance(mContext).delete("custItems_table",
                            "vMenuId = ?", new String[]{menu.menuId});
                    Log.i("alex", "MENU_CUSTOMIZATION_ITEMS of menu ID deleted : " + menu.menuId + "No. of MENU_CUSTOMIZATION_ITEMS" + cust_items + "");

                }
                else {

                    ContentValues zeroQuantity = new ContentValues();
                    zeroQuantity.put("iQuantity", 0);
                    long addonRows = DatabaseWrapper.getInstance(mContext).update("menuAddOns_table",
                            zeroQuantity, "vMenuId = ?", new String[]{menu.menuId});

                    Log.i("sam", "sam minus MENU_ADDONS : " + addonRows);

                    long customizationRows = DatabaseWrapper.getInstance(mContext).update( "menuCustomizations_table",
                            zeroQuantity, "vMenuId = ?", new String[]{menu.menuId});

                    Log.i("sam", "sam minus MENU_ADDONS : " + customizationRows);

                    long custItemRows=DatabaseWrapper.getInstance(mContext).update("custItems_table",zeroQuantity,
                            "vMenuId = ?", new String[]{menu.menuId});

                    Log.i("sam", "sam minus MENU_ADDONS : " + custItemRows);
                }



                ContentValues values = new ContentValues();

                // Customization rows are written only for items whose MenuCart lists
                // customizations, and each selected row gets iQuantity 1.
                if (menu.customizations != null && menu.customizations.length > 0) {
                    values.put("iQuantity", 1);
                    //add cust meta
                    if (selectedCustItem != null && selectedCustItem.size() > 0) {
                        if (selectedCustParent != null && selectedCustParent.size() > 0) {
                            for (int iParentCust = 0; iParentCust < selectedCustParent.size(); iParentCust++) {
                                try {
                                    // Each deduplicated parent id is looked up in the option rows,
                                    // and its columns are copied under this item's menuId.
                                    cursor = DatabaseWrapper.getInstance(mContext).query("menuCustomizations_table", null,
                                            "vItemId = ?", new String[]{selectedCustParent.get(iParentCust)}, null);
                                    if (cursor != null && cursor.moveToFirst()) {
                                        values.put("vMenuId", menuId);
                                        values.put("vItemId", (hasTags) ? cursor.getString(cursor.getColumnIndex("vItemId")) + tagIdentifier : cursor.getString(cursor.getColumnIndex("vItemId")));
                                        values.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                                        values.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                                        values.put("bMandatory", cursor.getInt(cursor.getColumnIndex("bMandatory")));
                                        values.put("iSelect", cursor.getInt(cursor.getColumnIndex("iSelect")));
                                    }
                                } catch (SQLException e) {
                                    e.printStackTrace();
                                } finally {
                                    if (cursor != null) {
                                        cursor.close();
                                    }
                                }
                                // Tagged rows were deleted above, so a plain insert is enough.
                                // Untagged rows still exist, so insertorreplace is used on them.
                                if (hasTags) {
                                    long id=DatabaseWrapper.getInstance(mContext).insert("menuCustomizations_table",values);
                                    Log.i("alex", "MENU_CUSTOMIZATION of menu ID added : " + menuId + "No. of MENU_CUSTOMIZATION"+id+"");

                                } else {
                                    long id=DatabaseWrapper.getInstance(mContext).insertorreplace("menuCustomizations_table", null, values);
                                    Log.i("", " sam MENU_CUSTOMIZATION "+id);
                                }
                            }
                        }
                        //add cust items
                        values.clear();
                        // values is cleared first so that bMandatory and iSelect from the parent
                        // rows do not carry into item rows. iQuantity is then set to 1 again.
                        values.put("iQuantity", 1);
                        for (int iCust = 0; iCust < selectedCustItem.size(); iCust++) {
                            try {
                                cursor = DatabaseWrapper.getInstance(mContext).query("custItems_table", null,
                                        "vItemId = ?", new String[]{selectedCustItem.get(iCust)}, null);
                                if (cursor != null && cursor.moveToFirst()) {
                                    values.put("vMenuId", menuId);
                                    values.put("vItemId", (hasTags) ? cursor.getString(cursor.getColumnIndex("vItemId")) + tagIdentifier : cursor.getString(cursor.getColumnIndex("vItemId")));
                                    values.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                                    values.put("vCustId", (hasTags) ? cursor.getString(cursor.getColumnIndex("vCustId")) + tagIdentifier : cursor.getString(cursor.getColumnIndex("vCustId")));
                                    values.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                                }
                            } catch (SQLException e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null) {
                                    cursor.close();
                                }
                            }
                            if(hasTags) {
                                long id = DatabaseWrapper.getInstance(mContext).insert("custItems_table", values);
                                Log.i("alex", "MENU_CUSTOMIZATION_ITEMS of menu ID added : " + menuId + "No. of MENU_CUSTOMIZATION_ITEMS" + id + "");
                            }else {

                                long id = DatabaseWrapper.getInstance(mContext).insertorreplace("custItems_table", null, values);
                                Log.i("", " sam CUSTOMIZATION_ITEMS " + id);
                            }
                        }
                    }

                }

                //add addons
                if (selectedAddonItem != null && selectedAddonItem.size() > 0) {
                    // Add-ons are written whenever any are selected, independent of the
                    // customization branch.
                    values.clear();
                    for (int iCust = 0; iCust < selectedAddonItem.size(); iCust++) {
                        try {
                            cursor = DatabaseWrapper.getInstance(mContext).query("menuAddOns_table", null,
                                    "vItemId = ?", new String[]{selectedAddonItem.get(iCust)}, null);
                            if (cursor != null && cursor.moveToFirst()) {
                                values.put("vMenuId", menuId);
                                values.put("vItemId",
                                        (hasTags) ?
                                                cursor.getString(cursor.getColumnIndex("vItemId")) + tagIdentifier
                                                : cursor.getString(cursor.getColumnIndex("vItemId")));
                                // addonCount is keyed by the option's unsuffixed id, the same
                                // vItemId read from this row, so the counter value from the dialog
                                // becomes the stored quantity.
                                values.put("iQuantity", addonCount.get(cursor.getString(cursor.getColumnIndex("vItemId"))));
                                values.put("vMenuitem", cursor.getString(cursor.getColumnIndex("vMenuitem")));
                                values.put("iCost", cursor.getDouble(cursor.getColumnIndex("iCost")));
                                values.put("vCtgName", cursor.getString(cursor.getColumnIndex("vCtgName")));
                                // The limits come from the last entry of the category's list in
                                // addonsByCategory, which is the map built by the dialog that
                                // triggered this save.
                                values.put("iMin", addonsByCategory.get(cursor.getString(cursor.getColumnIndex("vCtgName"))).get(addonsByCategory.get(cursor.getString(cursor.getColumnIndex("vCtgName"))).size() - 1).addonsMin);
                                values.put("iMax", addonsByCategory.get(cursor.getString(cursor.getColumnIndex("vCtgName"))).get(addonsByCategory.get(cursor.getString(cursor.getColumnIndex("vCtgName"))).size() - 1).addonsMax);

                            }
                        } catch (SQLException e) {
                            e.printStackTrace();
                        } finally {
                            if (cursor != null) {
                                cursor.close();
                            }
                        }
                        if (hasTags) {

                            long id = DatabaseWrapper.getInstance(mContext).insert("menuAddOns_table", values);
                            Log.i("alex", "MENU_ADDONS of menu ID added : " + menuId + "No. of MENU_ADDONS" + id + "");
                        } else {

                                long id = DatabaseWrapper.getInstance(mContext).insertorreplace("menuAddOns_table", null, values);
                                Log.i("", " sam MENU_ADDONS " + id);

                        }
                    }
                }

                // Returns a fixed -1, which onCartUpdated does not use.
                return -1L;
            }

            protected void onPostExecute(Long aLong) {
                super.onPostExecute(aLong);
                onCartUpdated(aLong);
            }

            // Same dispatch as after a decrement. For a tagged id, the base id without its last
            // two characters goes to calculateMinusMenuTotal.
            protected void onCartUpdated(Long aLong) {
                if (mModel != null) {
                    mModel.setMenuCartCount(listener);
                    mModel.calculateTotal(listener);
                    if (Utils.hexChecker('_', menu.menuId)) {
                        mModel.calculateMinusMenuTotal(menu.menuId.substring(0, menu.menuId.length() - 2), listener);
                    } else {
                        mModel.calculateMinusMenuTotal(menu.menuId, listener);
                    }
                } else if (fromMenuFragment) {
                    mMenuFragment.setMenuCartCount();
                    mMenuFragment.calculateTotal();
                    mMenuFragment.initUI();
                    if (Utils.hexChecker('_', menu.menuId)) {
                        mMenuFragment.calculateMinusMenuTotal(menu.menuId.substring(0, menu.menuId.length() - 2));
                    } else {
                        mMenuFragment.calculateMinusMenuTotal(menu.menuId);
                    }
                } else {
                    mMenuCartFragemnt.calculateTotal(true);
                }
            }
        }.execute();
    }
}
