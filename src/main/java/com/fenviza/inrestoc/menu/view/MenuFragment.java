/*
 * Shows the menus passed in the fragment arguments under "menu_map" in a list, and keeps cart
 * figures in step with the local database. onActivityCreated builds the list and a reusable dialog
 * for one dish's cart entries. It then asks DatabaseUtils to process the menus, with the refreshed
 * list arriving later in onDatabaseOperationComplete. The cart count, the cart total and the
 * dialog contents are each read from the database in an AsyncTask and applied to views in
 * onPostExecute. calculateTotal reads and writes the static fields MenuBaseUI.itemPresentInCart
 * and MenuBaseUI.status. calculateMinusMenuTotal relies on the dialog, its adapter and
 * pgbrLoading, so onActivityCreated must have run before it is called.
 */
package com.fenviza.inrestoc.menu.view;

import android.app.Dialog;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.cart.view.MenuCart;
import com.fenviza.inrestoc.cart.view.MenuCartAdapter;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.util.DatabaseUtils;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Menu Frament
 */
public class MenuFragment extends Fragment implements DatabaseUtils.DatabaseUtilCallback {

    /**
     * Kept from onCreateView so that onActivityCreated can look up the list view; it is null until
     * onCreateView has run.
     */
    View rootView;

    /**
     * Running cost of the dish chosen in calculateMinusMenuTotal, reset to 0 on every call.
     * Example: base cost 100 at quantity 2 plus one add-on of 20 gives 100*2 + 20*1*2 = 240.
     */
    private double subcost = 0;

    /**
     * Starts as the argument list and is replaced by the list delivered to
     * onDatabaseOperationComplete.
     */
    public List<Menu> menus;
    MenuAdapter menuAdapter;

    /**
     * Built once in onActivityCreated and reused by every calculateMinusMenuTotal call; dismissing
     * it only hides it.
     */
    public Dialog minusMenuCartDialog;
    /**
     * Created with an empty list; showMinusMenuCart swaps in the loaded entries.
     */
    private MenuCartAdapter minusCartAdapter;
    public RecyclerView minusCartListview;
    /**
     * Sits inside the dialog and is hidden as soon as a minus-cart result arrives, whether or not
     * anything is shown.
     */
    public ProgressBar pgbrLoading;

    /**
     * Needs a live activity, so it is created in onActivityCreated before initUI uses it.
     */
    private DatabaseUtils mDatabaseUtil;

    public static Snackbar snack;

    /**
     * Only inflates the layout; the views are wired in onActivityCreated, once the activity and
     * arguments are available.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.fragment_menu, container, false);

        return rootView;

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        RecyclerView rv = (RecyclerView) rootView.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getContext()));
        // With nested scrolling off, an enclosing scrolling parent moves the list instead of the
        // list scrolling on its own.
        rv.setNestedScrollingEnabled(false);
        // The item count changes when onDatabaseOperationComplete swaps the items, so the size is
        // not declared fixed.
        rv.setHasFixedSize(false);

        // Arguments must be set and hold an ArrayList under "menu_map". Missing arguments throw a
        // NullPointerException here; a missing key leaves menus null.
        menus = (ArrayList<Menu>) getArguments().getSerializable("menu_map");

        // The adapter gets this fragment as its second argument, alongside the argument list.
        menuAdapter = new MenuAdapter(menus, this);

        rv.setAdapter(menuAdapter);


        // Create minus menu cart dialog
        minusMenuCartDialog = new Dialog(getContext());
        // Android requires window features to be requested before setContentView; the reverse
        // order throws.
        minusMenuCartDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        minusMenuCartDialog.setContentView(R.layout.minus_menu_cart);

        TextView dialogTitle = (TextView) minusMenuCartDialog.findViewById(R.id.dialog_title);
        Button btnDismiss = (Button) minusMenuCartDialog.findViewById(R.id.dismiss_button);
        pgbrLoading = (ProgressBar) minusMenuCartDialog.findViewById(R.id.loading);

        dialogTitle.setText(getActivity().getResources().getString(R.string.minus_menu_cart));

        minusCartListview = (RecyclerView) minusMenuCartDialog.findViewById(R.id.minusCartListview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(getActivity());
        minusCartListview.setLayoutManager(linearLayoutManager);
        ArrayList<MenuCart> mMenuCart = new ArrayList<MenuCart>();
        // The shared dialog adapter starts empty, with true as its third argument, and is filled
        // later by showMinusMenuCart.
        minusCartAdapter = new MenuCartAdapter(mMenuCart, this, true);
        minusCartListview.setAdapter(minusCartAdapter);

        btnDismiss.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                minusMenuCartDialog.dismiss();
            }
        });

        // Created before initUI, because getDataFromDB calls it and its completion comes back
        // through this fragment's onDatabaseOperationComplete.
        mDatabaseUtil = new DatabaseUtils(getActivity(), this);
        // Both calls start background work, so there is no fixed order between the menu refresh
        // and the badge update.
        initUI();
        setMenuCartCount();
    }

    /**
     * Method to initialize UI
     */
    public void initUI() {
        // Only starts the asynchronous load; the list changes when onDatabaseOperationComplete
        // fires.
        getDataFromDB(); // get menu items from local db and show menu to user
    }

    /**
     * Method to set menu cart count
     */
    public void setMenuCartCount() {
        // A detached fragment has no activity, so no count is started.
        if (getActivity() != null) {
            // The badge lives in the activity's layout, not the fragment's, and may be absent
            // there; showCartCount checks for null.
            final TextView cartBadge = (TextView) getActivity().findViewById(R.id.cartBadge_frg);

            // doInBackground runs the database count off the main thread; onPostExecute writes the
            // badge back on the main thread.
            new AsyncTask<Void, Void, Integer>() {

                @Override
                protected Integer doInBackground(Void... params) {
                    return countCartItems();
                }

                @Override
                protected void onPostExecute(Integer integer) {
                    showCartCount(integer);
                }

                protected Integer countCartItems() {
                    DatabaseWrapper databaseWrapper = DatabaseWrapper.getInstance(getActivity());
                    return databaseWrapper.getCartCount();
                }

                protected void showCartCount(Integer integer) {
                    if (cartBadge != null) {
                        // The count is shown as plain digits, so a count of 3 becomes "3".
                        cartBadge.setText(Integer.toString(integer));
                    }
                }
            }.execute();
        }
    }

    /**
     * Method to calculate total cost of menu items then show in cart tab
     */
    public void calculateTotal() {


        // The total is computed on a worker thread, and the views plus the loyalty popup are
        // updated on the main thread.
        new AsyncTask<Void, Void, Double>() {

            @Override
            protected Double doInBackground(Void... params) {
                return computeTotal();
            }

            @Override
            protected void onPostExecute(Double aDouble) {
                updateTotalView(aDouble);
            }


            // Subtotal is each cart row's iCost times iQuantity. Each selected customization item
            // and add-on adds cost times its quantity times the dish quantity. Billing rows then
            // add percentages or a delivery charge, and status 6 or 4 add a flat sum. Example:
            // dish 100 x2 plus cheese 30 x1 gives 200 + 60 = 260, and a 5 percent row brings it to
            // 273.
            protected Double computeTotal() {

                // itemcost is shared by the customization and add-on loops; each loop sets it
                // before using it.
                double subtotal = 0, tax = 0, itemcost = 0;
                // a failed cart read skips the billing charges
                boolean cartReadFailed = false;

                Cursor customizationCursor = null, custItemCursor = null;
                Cursor cartCursor = null;
                try {
                    // Only rows with a positive quantity count toward the total.
                    cartCursor = DatabaseWrapper.getInstance(getActivity()).query("menucart_table", null, "iQuantity > ?", new String[]{"0"}, null);

                    if (cartCursor != null) {
                        // An empty cursor clears the flag; the while loop then does not run, since
                        // isAfterLast is true for an empty cursor.
                        if (!cartCursor.moveToFirst()) {
                            MenuBaseUI.itemPresentInCart = false;
                        }
                        while (!cartCursor.isAfterLast()) {
                            // Set for any priced row. This static flag decides below whether
                            // billing is applied and whether updateTotalView shows the bar.
                            MenuBaseUI.itemPresentInCart = true;
                            subtotal += cartCursor.getDouble(cartCursor.getColumnIndex("iCost")) * cartCursor.getInt(cartCursor.getColumnIndex("iQuantity"));

                            String menuId = cartCursor.getString(cartCursor.getColumnIndex("vID"));

                            // Customizations of this dish are read when they have a positive
                            // quantity or are mandatory.
                            customizationCursor = DatabaseWrapper.getInstance(getActivity()).query("menuCustomizations_table", null, "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )", new String[]{menuId, "0", "1"}, null);

                            if (customizationCursor != null && customizationCursor.getCount() > 0) {
                                MenuCustomization[] menuCustomization = new MenuCustomization[customizationCursor.getCount()];
                                customizationCursor.moveToFirst();
                                int i = 0, j;

                                while (!customizationCursor.isAfterLast()) {

                                    String custId = customizationCursor.getString(customizationCursor.getColumnIndex("vItemId"));
                                    String custName = customizationCursor.getString(customizationCursor.getColumnIndex("vMenuitem"));

                                    // Only items of this customization with a positive quantity
                                    // are read.
                                    custItemCursor = DatabaseWrapper.getInstance(getActivity()).query("custItems_table", null, "iQuantity > ? AND vCustId = ?", new String[]{"0", custId}, null);

                                    if (custItemCursor != null && custItemCursor.getCount() > 0) {
                                        MenuCustItem[] menuCustItem = new MenuCustItem[custItemCursor.getCount()];
                                        custItemCursor.moveToFirst();
                                        j = 0;
                                        while (!custItemCursor.isAfterLast()) {

                                            itemcost = custItemCursor.getDouble(custItemCursor.getColumnIndex("iCost"));
                                            int quantity = custItemCursor.getInt(custItemCursor.getColumnIndex("iQuantity"));

                                            if (quantity > 0) {
                                                // Scaled by the dish quantity. Cheese at 30,
                                                // quantity 1, on a dish ordered twice adds 30*1*2 =
                                                // 60.
                                                subtotal += itemcost * quantity * cartCursor.getInt(cartCursor.getColumnIndex("iQuantity"));
                                                menuCustItem[j] = new MenuCustItem(custItemCursor.getString(custItemCursor.getColumnIndex("vItemId")), itemcost, quantity, custItemCursor.getString(custItemCursor.getColumnIndex("vMenuitem")), custItemCursor.getString(custItemCursor.getColumnIndex("vCustId")));
                                            }

                                            custItemCursor.moveToNext();
                                            j++;
                                        }

                                        int select = customizationCursor.getInt(customizationCursor.getColumnIndex("iSelect"));
                                        menuCustomization[i] = new MenuCustomization(select, custName, menuCustItem, custId, 1);
                                    }
                                    // Closed per customization row, because the next pass
                                    // reassigns custItemCursor.
                                    if (custItemCursor != null) custItemCursor.close();

                                    i++;
                                    customizationCursor.moveToNext();
                                }
                            }

                            // Add-ons are priced like customization items: cost times add-on
                            // quantity times dish quantity.
                            Cursor addOnsCursor = DatabaseWrapper.getInstance(getActivity()).query("menuAddOns_table", null, "vMenuId = ? AND iQuantity > ?", new String[]{menuId, "0"}, null);

                            if (addOnsCursor != null && addOnsCursor.getCount() > 0) {
                                MenuAddons[] menuAddons = new MenuAddons[addOnsCursor.getCount()];
                                int a = 0;
                                addOnsCursor.moveToFirst();
                                while (!addOnsCursor.isAfterLast()) {

                                    itemcost = addOnsCursor.getDouble(addOnsCursor.getColumnIndex("iCost"));

                                    int quantity = addOnsCursor.getInt(addOnsCursor.getColumnIndex("iQuantity"));

                                    if (quantity > 0) {
                                        // Example: an add-on at 20, quantity 2, on a dish of
                                        // quantity 3 adds 120.
                                        subtotal += itemcost * quantity * cartCursor.getInt(cartCursor.getColumnIndex("iQuantity"));
                                        menuAddons[a] = new MenuAddons(addOnsCursor.getString(addOnsCursor.getColumnIndex("vItemId")), itemcost, quantity, addOnsCursor.getString(addOnsCursor.getColumnIndex("vMenuitem")), addOnsCursor.getString(addOnsCursor.getColumnIndex("vCtgName")), addOnsCursor.getInt(addOnsCursor.getColumnIndex("iMin")), addOnsCursor.getInt(addOnsCursor.getColumnIndex("iMax")));
                                        a++;

                                    }
                                    addOnsCursor.moveToNext();
                                }
                            }

                            // customizationCursor is reassigned for every cart row, so it is closed
                            // here before the next row replaces it.
                            if (addOnsCursor != null) addOnsCursor.close();
                            if (customizationCursor != null) customizationCursor.close();

                            // Advancing last keeps cartCursor on the current row for every
                            // dish-quantity lookup above.
                            cartCursor.moveToNext();
                        }

                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                    // The subtotal gathered before the failure is still returned, but the billing
                    // step below is skipped.
                    cartReadFailed = true;
                } finally {
                    // Closed on both success and failure, after the inner cursors have been closed
                    // per row.
                    if (cartCursor != null)
                        cartCursor.close();
                }

                Cursor c = null;
                try {
                    // Billing is only applied when the cart read succeeded and at least one priced
                    // row was found.
                    if (!cartReadFailed && MenuBaseUI.itemPresentInCart) {
                        c = DatabaseWrapper.getInstance(getActivity()).query("billing_table", null, null, null, null);
                        if (c != null) {
                            // Set from the DeliveryChargeThreshold row. If the Delivery Charge row
                            // comes first, the threshold is still 0 when checked unless the
                            // preference override below sets it.
                            double deliveryThreshold = 0;
                            if (c.moveToFirst()) {
                                while (!c.isAfterLast()) {
                                    double cost = c.getDouble(c.getColumnIndex("iValue"));
                                    String name = c.getString(c.getColumnIndex("vName"));

                                    if (name.equalsIgnoreCase("DeliveryChargeThreshold")) {
                                        deliveryThreshold = cost;
                                        c.moveToNext();
                                        continue;
                                    }

                                    // A case-sensitive substring match; matching rows add nothing,
                                    // like the threshold row.
                                    if (name.contains("mda")) {
                                        c.moveToNext();
                                        continue;
                                    }

                                    // Zero-valued rows add nothing, except Delivery Charge, whose
                                    // cost may be replaced from preferences.
                                    if (cost == 0 && !name.equalsIgnoreCase("Delivery Charge")) {
                                        c.moveToNext();
                                        continue;
                                    }

                                    // CATERING
                                    if (ChooseDeliveryBaseUI.isCatering && name.equalsIgnoreCase("Packaging Charge")) {
                                        c.moveToNext();
                                        continue;
                                    }

                                    if (name.equalsIgnoreCase("Delivery Charge")) {
                                        // Statuses 3 and 4 or above never pay the delivery
                                        // charge, as in the cart.
                                        if (MenuBaseUI.status == 3 || MenuBaseUI.status >= 4) {
                                            c.moveToNext();
                                            continue;
                                        }

                                        // When the DC_CHECK preference is set, the stored
                                        // threshold and charge replace the table values; a
                                        // non-numeric stored value makes parseDouble throw.
                                        if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK)) {
                                            deliveryThreshold = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD));
                                            cost = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));
                                        }

                                        // A threshold of 0 means no delivery charge. With
                                        // threshold 500 and charge 40, subtotal 420 adds 40 and
                                        // subtotal 600 adds nothing.
                                        if (deliveryThreshold != 0) {
                                            if (subtotal < deliveryThreshold) {
                                                tax += cost;
                                            }
                                        }
                                    } else {
                                        // Every other row is a percentage of the subtotal: a value
                                        // of 5 on a subtotal of 400 adds 20.
                                        tax += (cost * subtotal / 100);
                                    }
                                    c.moveToNext();
                                }
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (c != null)
                        c.close();
                }

                // These flat sums are added after billing, and regardless of a failed read or an
                // empty cart.
                if (MenuBaseUI.status == 6) {
                    tax = tax + 150.0;
                }
                if (MenuBaseUI.status == 4) {
                    tax = tax + 50.0;
                }

                // Example: subtotal 260, billing 13 and status 4 give 260 + 13 + 50 = 323.
                return (subtotal + tax);
            }

            protected void updateTotalView(Double total) {
                // A page that left its activity, or whose menu screen closed meanwhile (the pages
                // stay in the activity's fragment manager), has no cart bar to update.
                if (getActivity() == null || getActivity().findViewById(R.id.bottom_layout) == null) {
                    return;
                }
                // Looked up again after the guard above, which has already checked that it exists.
                RelativeLayout bottom_layout = (RelativeLayout) getActivity().findViewById(R.id.bottom_layout);

                // The cart bar is shown only when the computation found a priced item, and hidden
                // otherwise.
                if (getActivity() != null && MenuBaseUI.itemPresentInCart) {

                    TextView totalLabel = (TextView) getActivity().findViewById(R.id.total_cart_cost_frg);
                    // The absolute value is formatted with the shared decimal pattern after the
                    // currency string from resources.
                    totalLabel.setText("Total: " + getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(Math.abs(total)));
                    bottom_layout.setVisibility(View.VISIBLE);
                } else {
                    bottom_layout.setVisibility(View.GONE);
                }

                // The loyalty popup appears only while the cart has no priced items, and is hidden
                // once it does.
                if (!MenuBaseUI.itemPresentInCart) {
                    LoyaltyInfo.getInstance().showPopup(getActivity());
                } else {
                    LoyaltyInfo.getInstance().hidePopup();
                }
            }
        }.execute();

    }

    /**
     * Method to calculate total cost of menu to show in minus of cart tab
     */
    public void calculateMinusMenuTotal(final String menuId) {
        // Loads the cart rows of one dish on a worker thread, then fills and shows the shared
        // dialog on the main thread.
        new AsyncTask<Void, Void, ArrayList<MenuCart>>() {
            @Override
            protected ArrayList<MenuCart> doInBackground(Void... params) {
                return loadMinusMenuCart();
            }

            @Override
            protected void onPostExecute(ArrayList<MenuCart> menuCartArrayList) {
                showMinusMenuCart(menuCartArrayList);
            }

            // Builds one MenuCart per matching row with a nonzero quantity, adding its base cost,
            // customization and add-on costs to subcost.
            protected ArrayList<MenuCart> loadMinusMenuCart() {
                // Reset so that repeated calls for different dishes do not accumulate.
                subcost = 0;
                double cartTotal = 0;
                // The dish's own rows: menuId itself and its numbered entries menuId_n (GLOB
                // takes '_' as itself), so "12" does not match "112".
                String strQuery = " select * from menucart_table where vID = ? OR vID glob ?";

                ArrayList<MenuCart> arrListMenuNodes = null;
                MenuCart menuItem = null;

                Cursor cartCursor = null;

                try {
                    // The two arguments bind the exact id and the GLOB pattern; "12" becomes "12"
                    // and "12_*".
                    cartCursor = DatabaseWrapper.getInstance(getActivity()).rawQuery(strQuery, new String[]{menuId, menuId + "_*"});

                    if (cartCursor != null) {
                        // Created once the query returns, so a dish with no nonzero rows yields an
                        // empty list, and a failing query yields null.
                        arrListMenuNodes = new ArrayList<MenuCart>();

                        if (cartCursor.moveToFirst()) {
                            while (!cartCursor.isAfterLast()) {

                                // Any nonzero quantity is listed, so a negative quantity would
                                // pass as well.
                                if (cartCursor.getInt(cartCursor.getColumnIndex("iQuantity")) != 0) {
                                    String vtitle = cartCursor.getString(cartCursor.getColumnIndex("vTitle"));
                                    String vdesc = cartCursor.getString(cartCursor.getColumnIndex("vDescription"));
                                    int iQuantity = cartCursor.getInt(cartCursor.getColumnIndex("iQuantity"));
                                    int iMinQuantity = cartCursor.getInt(cartCursor.getColumnIndex("iMinQuantity"));
                                    // This local shadows the menuId parameter, so the queries
                                    // below use the row's own id, such as "12_1".
                                    String menuId = cartCursor.getString(cartCursor.getColumnIndex("vID"));
                                    // Read as an int, so iCost * iQuantity is integer arithmetic
                                    // before being widened to double.
                                    int iCost = cartCursor.getInt(cartCursor.getColumnIndex("iCost"));
                                    String posItemId = cartCursor.getString(cartCursor.getColumnIndex("iPosItemId"));
                                    int posCode = cartCursor.getInt(cartCursor.getColumnIndex("iPosCode"));
                                    String posUom = cartCursor.getString(cartCursor.getColumnIndex("iPosUom"));
                                    // cartTotal holds only the latest step; the accumulated value
                                    // is subcost.
                                    cartTotal = iCost * iQuantity;
                                    subcost += cartTotal;

                                    Cursor customizationCursor = null, custItemCursor = null;

                                    // Customizations are looked up under the row's own id, so each
                                    // numbered entry keeps its own choices.
                                    customizationCursor = DatabaseWrapper.getInstance(getActivity()).query("menuCustomizations_table", null, "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )", new String[]{menuId, "0", "1"}, null);

                                    MenuCustomization[] menuCustomization = null;
                                    if (customizationCursor != null && customizationCursor.getCount() > 0) {
                                        menuCustomization = new MenuCustomization[customizationCursor.getCount()];
                                        customizationCursor.moveToFirst();
                                        int i = 0, j;

                                        while (!customizationCursor.isAfterLast()) {

                                            String custId = customizationCursor.getString(customizationCursor.getColumnIndex("vItemId"));
                                            String custName = customizationCursor.getString(customizationCursor.getColumnIndex("vMenuitem"));

                                            custItemCursor = DatabaseWrapper.getInstance(getActivity()).query("custItems_table", null, "iQuantity > ? AND vCustId = ?", new String[]{"0", custId}, null);

                                            if (custItemCursor != null && custItemCursor.getCount() > 0) {
                                                MenuCustItem[] menuCustItem = new MenuCustItem[custItemCursor.getCount()];
                                                custItemCursor.moveToFirst();
                                                j = 0;
                                                while (!custItemCursor.isAfterLast()) {

                                                    double cost = custItemCursor.getDouble(custItemCursor.getColumnIndex("iCost"));
                                                    int quantity = custItemCursor.getInt(custItemCursor.getColumnIndex("iQuantity"));

                                                    if (quantity > 0) {
                                                        // Example: an item at 25, quantity 2, on an entry of
                                                        // quantity 3 adds 150 to subcost.
                                                        cartTotal = cost * quantity * iQuantity;
                                                        subcost += cartTotal;
                                                        menuCustItem[j] = new MenuCustItem(custItemCursor.getString(custItemCursor.getColumnIndex("vItemId")), cost, quantity, custItemCursor.getString(custItemCursor.getColumnIndex("vMenuitem")), custItemCursor.getString(custItemCursor.getColumnIndex("vCustId")));
                                                    }

                                                    custItemCursor.moveToNext();
                                                    j++;
                                                }

                                                int select = customizationCursor.getInt(customizationCursor.getColumnIndex("iSelect"));
                                                // The array slot follows the customization row index
                                                // i, so a customization without selected items
                                                // leaves its slot null.
                                                menuCustomization[i] = new MenuCustomization(select, custName, menuCustItem, custId, 1);
                                            }
                                            if (custItemCursor != null) custItemCursor.close();

                                            i++;
                                            customizationCursor.moveToNext();
                                        }
                                    }

                                    Cursor addOnsCursor = DatabaseWrapper.getInstance(getActivity()).query("menuAddOns_table", null, "vMenuId = ? AND iQuantity > ?", new String[]{menuId, "0"}, null);

                                    MenuAddons[] menuAddons = null;
                                    if (addOnsCursor != null && addOnsCursor.getCount() > 0) {
                                        // Sized by the row count, but only filled for positive
                                        // quantities, so trailing slots may stay null.
                                        menuAddons = new MenuAddons[addOnsCursor.getCount()];
                                        int a = 0;
                                        addOnsCursor.moveToFirst();
                                        while (!addOnsCursor.isAfterLast()) {

                                            double cost = addOnsCursor.getDouble(addOnsCursor.getColumnIndex("iCost"));
                                            int quantity = addOnsCursor.getInt(addOnsCursor.getColumnIndex("iQuantity"));

                                            if (quantity > 0) {
                                                // Same scaling as customization items: cost times
                                                // add-on quantity times entry quantity.
                                                cartTotal = cost * quantity * iQuantity;
                                                subcost += cartTotal;
                                                menuAddons[a] = new MenuAddons(addOnsCursor.getString(addOnsCursor.getColumnIndex("vItemId")), cost, quantity, addOnsCursor.getString(addOnsCursor.getColumnIndex("vMenuitem")), addOnsCursor.getString(addOnsCursor.getColumnIndex("vCtgName")), addOnsCursor.getInt(addOnsCursor.getColumnIndex("iMin")), addOnsCursor.getInt(addOnsCursor.getColumnIndex("iMax")));
                                                a++;
                                            }
                                            addOnsCursor.moveToNext();
                                        }
                                    }

                                    // The MenuCart carries the base cost and quantity;
                                    // customizations and add-ons stay null when the entry has
                                    // none.
                                    menuItem = new MenuCart(vtitle, vdesc, menuId, iCost, iQuantity);
                                    menuItem.setCustomizations(menuCustomization);
                                    menuItem.setAddons(menuAddons);
                                    menuItem.setMinQuantity(iMinQuantity);
                                    menuItem.setPos_itemId(posItemId);
                                    menuItem.setPosIdineSitemCode(posCode);
                                    menuItem.setPosIdineUom(posUom);

                                    arrListMenuNodes.add(menuItem);
                                    // Both cursors are closed per cart row, because the next row
                                    // opens new ones.
                                    if (addOnsCursor != null) addOnsCursor.close();
                                    if (customizationCursor != null) customizationCursor.close();
                                }

                                cartCursor.moveToNext();

                            }

                        }
                    }
                } catch (SQLException e) {
                    // After a failure the list holds the entries built so far, or stays null if
                    // the query itself failed.
                    e.printStackTrace();
                } finally {
                    if (cartCursor != null)
                        cartCursor.close();
                }
                return arrListMenuNodes;
            }

            protected void showMinusMenuCart(ArrayList<MenuCart> menuCartArrayList) {
                // Hidden before the size check so that both outcomes stop the spinner.
                pgbrLoading.setVisibility(View.GONE);
                // An empty or failed (null) result closes the dialog instead of showing an empty
                // list.
                if (menuCartArrayList != null && menuCartArrayList.size() != 0) {

                    minusCartAdapter.setItems(menuCartArrayList);
                    minusCartAdapter.notifyDataSetChanged();

                    // The animation is set on the window attributes before show so that it applies
                    // to this appearance.
                    minusMenuCartDialog.getWindow().getAttributes().windowAnimations = R.style.DialogAnimation;
                    minusMenuCartDialog.show();
                } else {
                    minusMenuCartDialog.dismiss();
                }
            }
        }.execute();
    }


    /**
     * Method to get menu items from local db
     */
    public void getDataFromDB() {
        // Passes the arguments' menu list again with true as the second argument; the result
        // arrives in onDatabaseOperationComplete.
        mDatabaseUtil.addMenuToCart((ArrayList<Menu>) getArguments().getSerializable("menu_map"), true);
    }

    /**
     * Replaces the fragment's list and hands the same list to the adapter so that the rows redraw
     * with the processed menus.
     */
    @Override
    public void onDatabaseOperationComplete(ArrayList<Menu> menus) {
        this.menus = menus;
        menuAdapter.setItems(menus);
        menuAdapter.notifyDataSetChanged();
    }
}
