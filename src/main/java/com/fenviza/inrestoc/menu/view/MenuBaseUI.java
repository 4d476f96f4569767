/*
 * Builds and drives the menu screen and its running cart total. onCreate stores the
 * category-to-items map, builds one tab per key with a view pager page per category, then starts
 * calculateTotal. calculateTotal reads the cart, customization, add-on and billing tables on a
 * background thread, then shows or hides the bottom cart bar and writes the total on the main
 * thread. Static fields hold the order-for-later date, restaurant id, status code and cart flag
 * that other screens read. attachController must run before onCreate, because every view lookup
 * and database call goes through the stored activity.
 */
package com.fenviza.inrestoc.menu.view;

import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.RequiresApi;
import android.support.design.widget.Snackbar;
import android.support.design.widget.TabLayout;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MenuCartFragment;
import com.fenviza.inrestoc.menu.controller.IMenuController;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.ordertypeselector.view.IOrderForLater;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Map;

public class MenuBaseUI implements IMenuUI{

    /**
     * Set only by attachController; not used by the code shown here.
     */
    private IMenuController mIMenuController;
    /**
     * Host activity used for every view lookup, the database wrapper, fonts and fragment
     * transactions; set by attachController.
     */
    private FragmentActivity mFragmentActivity;
    /**
     * Category name to its items; each key becomes one tab title, in the map's key iteration
     * order.
     */
    private Map<String, ArrayList<Menu>> mMenu_map;
    /**
     * Created in initView only when the menu map is non-empty and the progress layout exists, so
     * invalidateView depends on that branch having run.
     */
    private MenuPagerAdapter mAdapter;
    /**
     * Last page position seen by onPageScrolled; a change of position re-enables the bottom cart
     * bar.
     */
    private int mPageLastScreen;
    /**
     * Null means an immediate order; a non-null date makes isRestaurantOffline return false and is
     * passed to the cart fragment.
     */
    public static Date sOrderForLater;
    public static String restId;
    /**
     * Reset to false by initView and set true by calculateTotal when any cart row has a quantity
     * above 0; it gates showing the cart bar, reading billing rows and opening the cart.
     */
    public static boolean itemPresentInCart=false;
    /**
     * Status code shared statically: 3 and 5 skip the delivery charge, 4 adds 50 and 6 adds 150 to
     * the total, and it is passed to the cart fragment under "status".
     */
    public static int status;

    /**
     * Both arguments go into static fields, so each new instance overwrites the values every other
     * instance sees.
     */
    public MenuBaseUI(int aStatus, String aRestId){
        status = aStatus;
        restId = aRestId;
    }

    /**
     * A scheduled order never counts as offline; only an immediate order is checked against the
     * ORDER_HARD_OFF preference, and only the value 1 marks the restaurant offline.
     */
    public static boolean isRestaurantOffline(){
        boolean isRestOffline = false;

        //If user is not going for order later.
        if(sOrderForLater == null) {

            long orderHardOff = FenviZaApplication.getInstance().getSharedPreferenceLong(FenviZaConstant.ORDER_HARD_OFF); //0 for false 1 for true

            if (orderHardOff == 1)
                isRestOffline = true;
        }
        return isRestOffline;
    }

    @Override
    public void attachController(IMenuController imc, FragmentActivity fa) {
        mIMenuController = imc;
        mFragmentActivity = fa;
    }

    /**
     * initView must run before calculateTotal: it resets itemPresentInCart to false, and the
     * background task started afterwards sets it again from the cart table.
     */
    @Override
    public void onCreate(Map<String, ArrayList<Menu>> menuMap) {
        mMenu_map = menuMap;
        initView();
        calculateTotal();
    }

    @Override
    public void invalidateView() {
        mAdapter.notifyDataSetChanged();
    }

    @Override
    public void displayNoIternetText() {

    }

    @Override
    public void setErrorSymbols() {

    }

    @RequiresApi(api = Build.VERSION_CODES.KITKAT)
    private void initView() {
        itemPresentInCart = false;
        LinearLayout ll = (LinearLayout) mFragmentActivity.findViewById(R.id.menu_progressBar);
        if (mMenu_map == null || mMenu_map.size() <= 0 || ll == null) {
            if (ll != null) {
                ll.findViewById(R.id.menu_pb).setVisibility(View.GONE);
                ((TextView) ll.findViewById(R.id.menu_pb_txt)).setText(R.string.no_item_present);
            }
        } else {
            ll.setVisibility(View.GONE);
            final TabLayout tabLayout = (TabLayout) mFragmentActivity.findViewById(R.id.tab_layout);
            // Tabs are added in keySet order and the adapter gets the same map and tab count, so
            // tab i and page i line up as long as both walk the map in that order.
            for (String key : mMenu_map.keySet()) {
                // Creating a New Tab
                final TabLayout.Tab tab = tabLayout.newTab();
                //set Tab Title
                tab.setText(key);
                // add Tab
                tabLayout.addTab(tab);
            }

            tabLayout.setTabGravity(TabLayout.GRAVITY_CENTER);
            tabLayout.setTabMode(TabLayout.MODE_SCROLLABLE);

            final ViewPager pager = (ViewPager) mFragmentActivity.findViewById(R.id.pager_mt);
            mAdapter = new MenuPagerAdapter
                    (mFragmentActivity.getSupportFragmentManager(), tabLayout.getTabCount(),mMenu_map);
            if(pager != null) {
                pager.setAdapter(mAdapter);
                pager.setVisibility(View.VISIBLE);

                // Pager swipes move the selected tab through this listener; tab taps move the
                // pager through the tab-selected listener below.
                pager.addOnPageChangeListener(new TabLayout.TabLayoutOnPageChangeListener(tabLayout));
                tabLayout.setOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
                    @Override
                    public void onTabSelected(final TabLayout.Tab tab) {

                        // Selecting a tab disables the cart bar while the pager moves;
                        // onPageScrolled or an idle scroll state enables it again, so a tap on the
                        // bar during a page switch is ignored.
                        if((RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout)!=null) {
                            ((RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout)).setEnabled(false);
                        }
                        if(pager != null){
                            pager.setCurrentItem(tab.getPosition());
                        }
                    }

                    @Override
                    public void onTabUnselected(TabLayout.Tab tab) {

                    }

                    @Override
                    public void onTabReselected(TabLayout.Tab tab) {

                    }

                });
            }
            // Set through setOnPageChangeListener, separately from the listener added above; the
            // pager delivers events to both.
            pager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

                @Override
                public void onPageSelected(int position) {

                }

                @Override
                public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
                    // Only the first callback reporting a new position re-enables the bar;
                    // repeated callbacks for the same position leave it alone.
                    if(mPageLastScreen!= position){
                        mPageLastScreen = position;
                        if((RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout)!=null) {
                            ((RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout)).setEnabled(true);
                        }
                    }
                }

                @Override
                public void onPageScrollStateChanged(int state) {
                    // Reaching the idle state always re-enables the bar, covering a scroll that
                    // ends on the page it started from.
                    if (state == ViewPager.SCROLL_STATE_IDLE && (RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout)!=null) {
                        ((RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout)).setEnabled(true);
                    }
                }

            });

            //Initalise bottom layout layout
            RelativeLayout rl = (RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout);
            // When not in ordering mode the bar is hidden and gets no click listener. Otherwise it
            // becomes visible here only if the flag is already true; since initView cleared it
            // above, showTotal usually settles the visibility once calculateTotal finishes.
            if(!HomeScreenActivity.isOrder){
                rl.setVisibility(View.GONE);
            }else{
                if(itemPresentInCart){
                    rl.setVisibility(View.VISIBLE);
                }
                rl.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        cartLayoutOnClick();
                    }
                });
            }

            // Must run after the tabs are added: the tab layout's first child holds one view per
            // tab, and every TextView inside each tab gets the custom font.
            final Typeface tf = Typeface.createFromAsset(mFragmentActivity.getAssets(), FenviZaConstant.CUSTOM_FONT);
            ViewGroup vg = (ViewGroup) tabLayout.getChildAt(0);
            int tabsCount = vg.getChildCount();

            for (int j = 0; j < tabsCount; j++) {
                ViewGroup vgTab = (ViewGroup) vg.getChildAt(j);
                int tabChildsCount = vgTab.getChildCount();

                for (int i = 0; i < tabChildsCount; i++) {
                    View tabViewChild = vgTab.getChildAt(i);
                    if (tabViewChild instanceof TextView) {
                        ((TextView) tabViewChild).setTypeface(tf);
                    }
                }
            }
        }
    }

    @Override
    public void cartLayoutOnClick() {
        RelativeLayout rl = (RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout);

        if (isRestaurantOffline()){
            if (MenuFragment.snack == null) {
                Snackbar
                        .make(mFragmentActivity.findViewById(android.R.id.content), "We are currently unavailable for delivery.", Snackbar.LENGTH_LONG)
                        .show();
            } else {
                MenuFragment.snack.show();
            }
        }else {
            if (null != mFragmentActivity) {
                if (itemPresentInCart) {
                    ((HomeScreenActivity)mFragmentActivity).navigateFragments(HomeScreenActivity.NAV_MENU_CART);
                    MenuCartFragment mcf = MenuCartFragment.newInstance();
                    Bundle b = new Bundle();
                    // The cart fragment receives the shared status code and the order-for-later
                    // date, which may be null for an immediate order.
                    b.putInt("status", status);
                    b.putSerializable(IOrderForLater.ORDER_FOR_LATER_DATA,sOrderForLater);
                    mcf.setArguments(b);
                    // The same slide pair is used for enter/exit and for pop enter/exit, and the
                    // fragment is tagged "MENUCART_FRAGMENT_TAG".
                    mFragmentActivity.getSupportFragmentManager().beginTransaction().setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left)
                            .replace(R.id.content_frame, mcf, "MENUCART_FRAGMENT_TAG").commit();
                }
            }
        }
    }

    @Override
    public void setOrderForLaterTime(Date deliveryTime) {
        // Stored statically, so isRestaurantOffline and the cart fragment see this date from any
        // instance.
        sOrderForLater = deliveryTime;
    }

    @Override
    public void calculateTotal() {
        new AsyncTask<Void, Void, Double>() {
            @Override
            protected Double doInBackground(Void... voids) {

                Cursor menuCartItemCursor = null;
                Cursor billingCursor = null;
                // total collects billing charges and surcharges; menuTotal is the item subtotal
                // the percentage charges and the delivery threshold are based on.
                double total = 0.0;
                double menuTotal = 0.0;

                try {
                    // Only cart rows with a quantity above 0 are read.
                    menuCartItemCursor = DatabaseWrapper.getInstance(mFragmentActivity).query("menucart_table", //table name
                            null, //columns
                            "iQuantity > ?", new String[]{"0"}, //selection & selection args
                            null);//order

                    if (menuCartItemCursor != null && menuCartItemCursor.moveToFirst()) {
                        while (!menuCartItemCursor.isAfterLast()) {
                            itemPresentInCart=true;
                            // Base cost times cart quantity, e.g. cost 120 with quantity 2 adds
                            // 240.
                            menuTotal += menuCartItemCursor.getDouble(menuCartItemCursor.getColumnIndex("iCost")) * menuCartItemCursor.getInt(menuCartItemCursor.getColumnIndex("iQuantity"));

                            // The cart row's vID is matched against vMenuId in the customization
                            // and add-on tables.
                            String id = menuCartItemCursor.getString(menuCartItemCursor.getColumnIndex("vID"));

                            //Calculate Menu Customization Costs
                            String selection_menuCust = "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )";


                            Cursor menuCustCursor = DatabaseWrapper.getInstance(mFragmentActivity).query("menuCustomizations_table", //table name
                                    null, //columns
                                    selection_menuCust, new String[]{id, "0", "1"}, //selection & selection args
                                    null);//order

                            if (menuCustCursor != null && menuCustCursor.getCount() > 0) {

                                MenuCustomization[] menuCustomizations = new MenuCustomization[menuCustCursor.getCount()];
                                menuCustCursor.moveToFirst();
                                int custCount = 0;
                                while (!menuCustCursor.isAfterLast()) {

                                    String custID = menuCustCursor.getString(menuCustCursor.getColumnIndex("vItemId"));
                                    String menu_Cust = menuCustCursor.getString(menuCustCursor.getColumnIndex("vMenuitem"));

                                    //Get customization item
                                    String selection_custItem = "iQuantity > ? AND vCustId = ?";


                                    // Options with a quantity above 0 whose vCustId equals this
                                    // customization's vItemId.
                                    Cursor custItemCursor = DatabaseWrapper.getInstance(mFragmentActivity).query("custItems_table", //table name
                                            null, //columns
                                            selection_custItem, new String[]{"0", custID}, //selection & selection args
                                            null);//order

                                    if (custItemCursor != null && custItemCursor.getCount() > 0) {

                                        MenuCustItem[] menuCustItem = new MenuCustItem[custItemCursor.getCount()];
                                        custItemCursor.moveToFirst();
                                        int custItemCounter = 0;
                                        while (!custItemCursor.isAfterLast()) {

                                            double temp_cost = custItemCursor.getDouble(custItemCursor.getColumnIndex("iCost"));
                                            int itemQuantity = custItemCursor.getInt(custItemCursor.getColumnIndex("iQuantity"));
                                            if (itemQuantity > 0) {
                                                // for multi select calculation
                                                menuTotal += (itemQuantity * temp_cost) * menuCartItemCursor.getInt(menuCartItemCursor.getColumnIndex("iQuantity"));

                                                menuCustItem[custItemCounter] = new MenuCustItem(custItemCursor.getString(custItemCursor.getColumnIndex("vItemId")),
                                                        temp_cost,
                                                        itemQuantity,
                                                        custItemCursor.getString(custItemCursor.getColumnIndex("vMenuitem")),
                                                        custItemCursor.getString(custItemCursor.getColumnIndex("vCustId"))
                                                );
                                            }
                                            custItemCursor.moveToNext();
                                            custItemCounter++;
                                        }
                                        if (custItemCursor != null)
                                            custItemCursor.close();
                                        menuCustomizations[custCount] = new MenuCustomization(menuCustCursor.getInt(menuCustCursor.getColumnIndex("iSelect")), menu_Cust,
                                                menuCustItem,
                                                custID, 1);
                                    }
                                    menuCustCursor.moveToNext();
                                    custCount++;
                                }
                            }

                            //Calculate Menu Addons Costs
                            String selection_menuAddOns = "vMenuId = ? AND iQuantity > ?";
                            Cursor menuAddOnCursor = DatabaseWrapper.getInstance(mFragmentActivity).query("menuAddOns_table", //table name
                                    null, //columns
                                    selection_menuAddOns, new String[]{id, "0"}, //selection & selection args
                                    null);//order
                            if (menuAddOnCursor != null && menuAddOnCursor.getCount() > 0) {

                                MenuAddons[] menuAddons = new MenuAddons[menuAddOnCursor.getCount()];
                                menuAddOnCursor.moveToFirst();
                                int counter = 0;
                                while (!menuAddOnCursor.isAfterLast()) {
                                    // for multi select calculation
                                    double temp_cost = menuAddOnCursor.getDouble(menuAddOnCursor.getColumnIndex("iCost"));
                                    int itemQuantity = menuAddOnCursor.getInt(menuAddOnCursor.getColumnIndex("iQuantity"));
                                    if (itemQuantity > 0) {
                                        // Same formula for add-ons, e.g. cost 30, quantity 2, cart
                                        // quantity 3 adds 180.
                                        menuTotal += (itemQuantity * temp_cost) * menuCartItemCursor.getInt(menuCartItemCursor.getColumnIndex("iQuantity"));

                                        menuAddons[counter] = new MenuAddons(
                                                menuAddOnCursor.getString(menuAddOnCursor.getColumnIndex("vItemId")),
                                                temp_cost,
                                                itemQuantity,
                                                menuAddOnCursor.getString(menuAddOnCursor.getColumnIndex("vMenuitem")),
                                                menuAddOnCursor.getString(menuAddOnCursor.getColumnIndex("vCtgName")),
                                                menuAddOnCursor.getInt(menuAddOnCursor.getColumnIndex("iMin")),
                                                menuAddOnCursor.getInt(menuAddOnCursor.getColumnIndex("iMax"))
                                        );
                                        counter++;
                                    }
                                    menuAddOnCursor.moveToNext();
                                }
                            }
                            // Per-item cursors are closed before moving to the next cart row, so
                            // each cart row opens its own pair.
                            if (menuAddOnCursor != null) {
                                menuAddOnCursor.close();
                            }
                            if (menuCustCursor != null) {
                                menuCustCursor.close();
                            }
                            menuCartItemCursor.moveToNext();
                        }
                    }

                    //reset the cursor
                    if (itemPresentInCart) {
                        if (menuCartItemCursor != null) {
                            menuCartItemCursor.close();
                            // Nulled after closing so the finally block does not close it a second
                            // time.
                            menuCartItemCursor = null;
                        }


                        billingCursor = DatabaseWrapper.getInstance(mFragmentActivity).query("billing_table", //table name
                                null, //columns
                                null, null, //selection & selection args
                                null);//order

                        if (billingCursor != null && billingCursor.moveToFirst()) {
                            double temp_value;
                            String temp_name;
                            double threshold = 0.0;
                            while (!billingCursor.isAfterLast()) {
                                temp_value = billingCursor.getDouble(billingCursor.getColumnIndex("iValue"));
                                temp_name = billingCursor.getString(billingCursor.getColumnIndex("vName"));
                                //threshold for delivery charges
                                if (temp_name.equalsIgnoreCase("DeliveryChargeThreshold")) {
                                    threshold = temp_value;
                                    billingCursor.moveToNext();
                                    continue;
                                }


                                // Names containing "mda" (case-sensitive) are skipped entirely.
                                if (temp_name.contains("mda")) {
                                    billingCursor.moveToNext();
                                    continue;
                                }

                                // Zero-valued rows are skipped, except Delivery Charge, whose
                                // amount may come from preferences instead.
                                if (temp_value == 0 && !temp_name.equalsIgnoreCase("Delivery Charge")) {
                                    billingCursor.moveToNext();
                                    continue;
                                }

                                // Packaging is skipped for catering; otherwise it falls through to
                                // the percentage branch below.
                                if (temp_name.equalsIgnoreCase("Packaging Charge")) {
                                    if(ChooseDeliveryBaseUI.isCatering){
                                        billingCursor.moveToNext();
                                        continue;
                                    }
                               }

                                if (temp_name.equalsIgnoreCase("Delivery Charge")) {
                                    if (status == 3 || status == 5 || ChooseDeliveryBaseUI.isCatering) {
                                        billingCursor.moveToNext();
                                        continue;
                                    } else {
                                        // With DC_CHECK set, both threshold and charge come from
                                        // string preferences; a value that does not parse throws
                                        // NumberFormatException, which the SQLException handler
                                        // does not catch.
                                        if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK) == true) {
                                            threshold = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD));
                                            temp_value = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));
                                        }
                                        // A flat fee applies only when the threshold is non-zero
                                        // and the subtotal is below it, e.g. threshold 300,
                                        // subtotal 250, charge 40 adds 40, while a subtotal of 300
                                        // adds nothing.
                                        if (threshold != 0.0) {
                                            if (menuTotal < threshold) {
                                                total += temp_value;
                                            }
                                        }
                                    }
                                } else {
                                    // Every other row is a percentage of the subtotal, e.g. value
                                    // 5 on 200 adds 10.
                                    total += temp_value * menuTotal / 100.0;
                                }

                                billingCursor.moveToNext();
                            }
                        }
                    }
                } catch (SQLException e) {
                    // On a database error the partial sums are kept and still returned.
                    e.printStackTrace();
                } finally {
                    if (menuCartItemCursor != null) {
                        menuCartItemCursor.close();
                    }
                    if (billingCursor != null) {
                        billingCursor.close();
                    }
                }
                // Flat surcharges are added after the finally block, so they apply even when the
                // cart is empty or a query failed.
                if (status == 6) {
                    total = total + 150;
                }
                if (status == 4)
                    total = total + 50;
                return total + menuTotal;
            }



            @Override
            protected void onPostExecute(Double d) {
                // Runs on the main thread, so view updates are done here and not in
                // doInBackground.
                showTotal(d);
            }

            protected void showTotal(Double d) {
                // With items in the cart the bar is shown; otherwise it is hidden and the loyalty
                // popup is shown.
                RelativeLayout rl = (RelativeLayout) mFragmentActivity.findViewById(R.id.bottom_layout);
                if (itemPresentInCart) {
                    if (rl != null) {
                        rl.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (rl != null) {
                        rl.setVisibility(View.GONE);
                    }
                    showLoyaltyPopup();
                }
                if (mFragmentActivity != null) {
                    TextView total = (TextView) mFragmentActivity.findViewById(R.id.total_cart_cost_frg);
                    if (total != null) {
                        // Formatted with the shared DECIMAL_FORMAT pattern and prefixed with the
                        // currency string resource.
                        total.setText("Total: " + mFragmentActivity.getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(d));
                    }
                }

            }
        }.execute();

    }

    @Override
    public void onResume() {
    }



    @Override
    public void notifyUI(ArrayList<UserTimeline> timelineItemList) {

    }

    private void showLoyaltyPopup(){
        LoyaltyInfo.getInstance().showPopup(mFragmentActivity);
    }

}
