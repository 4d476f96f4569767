/*
 * Shows the cart held in the local database, prices it and places the order, paid either in cash
 * or online. calculateTotal loads the cart rows off the main thread and sums subcost, then runs
 * calculateRedeemablePoints and getBillingDetails. getBillingDetails turns billing_table rows, the
 * discount, loyalty points and catering charges into the displayed lines and into totalcost. A
 * successful or cleared coupon and each loyalty toggle re-run getBillingDetails, so discountAmt
 * and appliedPoints stay reflected in the total. Placing an order checks the cart, the minimum
 * amount and the address, builds a JSON request in takeOrder, and sends it to addOrder either
 * directly, after a PayUInteractor payment, or alongside a PayPal payment whose result arrives in
 * onActivityResult. The static orderID, type and couponText outlive a single fragment instance.
 */
package com.fenviza.inrestoc.fragments;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.design.widget.Snackbar;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.addnewdeliveryaddress.view.Address;
import com.fenviza.inrestoc.cart.view.ApplyCouponResponseListener;
import com.fenviza.inrestoc.cart.view.Coupon;
import com.fenviza.inrestoc.cart.view.MenuCart;
import com.fenviza.inrestoc.cart.view.MenuCartAdapter;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.delivery.controller.DeliveryErrorListener;
import com.fenviza.inrestoc.delivery.controller.DeliveryResponseListener;
import com.fenviza.inrestoc.delivery.controller.view.AddressSelector4Adapter;
import com.fenviza.inrestoc.menu.view.Billing;
import com.fenviza.inrestoc.menu.view.MenuAddons;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.menu.view.MenuCustItem;
import com.fenviza.inrestoc.menu.view.MenuCustomization;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.order.controller.CouponCodeAdapter;
import com.fenviza.inrestoc.order.controller.IOrdersController;
import com.fenviza.inrestoc.order.controller.LoyaltyInfo;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.ordertypeselector.view.SelectLocationBaseUI;
import com.fenviza.inrestoc.paypal.PayPalConfig;
import com.fenviza.inrestoc.payu.PayUInteractor;
import com.fenviza.inrestoc.util.Utils;
import com.paypal.android.sdk.payments.PayPalPayment;
import com.paypal.android.sdk.payments.PaymentActivity;
import com.paypal.android.sdk.payments.PaymentConfirmation;

import java.math.BigDecimal;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Implements IOrdersController.OfferCallback, whose onOfferChanged takes an offer code. The
 * fragment itself is passed to the constructors of MenuCartAdapter, AddressSelector4Adapter,
 * CouponCodeAdapter, PayUInteractor and the network listeners.
 */
public class MenuCartFragment extends Fragment implements IOrdersController.OfferCallback{


    /**
     * Set to the response string in successResponse and sent as orderId by
     * makeUpdateorderApiCallforPaypal. Being static, it keeps the last value across fragment
     * instances.
     */
    public static String orderID = "";
    /**
     * Order type taken from the "status" argument. It is static and only overwritten when
     * arguments are present, so an instance created without arguments keeps the previous value,
     * starting at 2. It is sent as type in the order request, and checks against 3, 5 and 6 decide
     * whether the address section and the delivery charge appear.
     */
    private static int type = 2;
    private MenuCartAdapter adapter;
    private AddressSelector4Adapter addressSelector4Adapter;
    /**
     * Code typed into the coupon field, sent as couponCode when couponCodeAdapter has no selected
     * coupon. Null means no typed coupon; clearCoupon, a rejected apply and each cart reload with
     * updateAdapter restore it.
     */
    private static String couponText;
    private EditText coupon, comments;
    private TextView apply_code, redeemError;
    private ImageView clear_coupon;
    /**
     * 0 selects cash and 1 online payment, and takeOrder branches on it. It keeps the default 0
     * until PAYMENT_SUPPORT or a tap on one of the two option layouts sets it.
     */
    private int payment_mode;
    private LinearLayout online_payment_layout, cod_layout, progressBar_op;
    private View baseview;
    /**
     * Per-weekday minimum order amounts, keyed by billing names that contain "mda".
     * checkMinimumOrderforDelivery reads mda_0 on Sunday through mda_6 on Saturday. The map stays
     * null until a billing pass meets such a row.
     */
    private Map mda;
    /**
     * Minimum amount last compared by checkMinimumOrderforDelivery, kept so handlePlaceOrder can
     * quote it in the rejection toast.
     */
    private double mda_amt;
    /**
     * Delivery Charge lines drawn by the last billing pass, stored under the name
     * Billing.DELIVERY_COST. buildOrderRequest sends only the first one, as its own key.
     */
    ArrayList<Billing> deliveryBillings = new ArrayList<>();
    private CheckBox applyLoyaltyPoints;
    /**
     * redeemablePoints is the allowance for the current subcost, set by calculateRedeemablePoints.
     * appliedPoints is the amount deducted now: 0 while the checkbox is off, and capped again by
     * each billing query.
     */
    private int redeemablePoints, appliedPoints;
    private LinearLayout loyaltyViewParent, couponsViewParent;
    /**
     * Created only when cached coupons exist; its selected coupon takes precedence over couponText
     * in the order request.
     */
    private CouponCodeAdapter couponCodeAdapter;

    /**
     * Sum of the items, their customizations and their addons before discount, points and charges.
     * calculateTotal rebuilds it on a background thread, so it is complete only once that task's
     * onPostExecute runs.
     */
    private double subcost = 0;
    /**
     * Payable amount produced by showBillings: subcost minus discount and points, plus every
     * displayed charge. It is sent as totalCost and is used for the minimum check when
     * MDA_APPLY_ON selects the total.
     */
    private double totalcost = 0;
    /**
     * Cart value, from the DeliveryChargeThreshold billing row, at or above which the Delivery
     * Charge line is hidden; 0 disables that rule.
     */
    private double deliveryThreshold = 0;
    /**
     * Shared by coupon validation and order placement, so dismissCouponProgressDialog serves both.
     * It is created at the end of initUI.
     */
    private ProgressDialog couponProgressDialog;

    private PayUInteractor payUInteractor = null;

    /**
     * Order request held while an online payment runs. A successful PayU result adds
     * payment_details to it before it is submitted to addOrder, and a PayPal confirmation is
     * stored on it as well.
     */
    private JSONObject storereqForPaymentCallback = null;

    /**
     * Coupon discount as a currency amount, not a percent. couponApplied sets it; clearCoupon and
     * cart reloads with updateAdapter reset it to 0.
     */
    private double discountAmt = 0;
    /**
     * Cart list from the last load with updateAdapter true. buildOrderRequest serialises this
     * list, so a reload with updateAdapter false does not change what is ordered.
     */
    private ArrayList<MenuCart> menuCartListOnlyForRequestBody;

    public MenuCartFragment() {
        // Required empty public constructor
    }


    public static MenuCartFragment newInstance() {
        MenuCartFragment fragment = new MenuCartFragment();
        return fragment;
    }

    /**
     * Keeps the inflated root in baseview for the view lookups done later in onActivityCreated,
     * initUI and the billing code.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        baseview = inflater.inflate(R.layout.fragment_menu_cart, container, false);
        return baseview;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (getArguments() != null)
            type = getArguments().getInt("status");
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setSubtitle(SelectLocationBaseUI.subTitle);
        RecyclerView rv = (RecyclerView) baseview.findViewById(R.id.rv);
        rv.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Nested scrolling is turned off, so the list does not take part in a parent's nested
        // scroll.
        rv.setNestedScrollingEnabled(false);

        // calculateTotal only starts a background load, and its onPostExecute uses apply_code,
        // applyLoyaltyPoints and other views that initUI assigns below. This works because
        // onPostExecute is posted to the main thread and cannot run before this method returns.
        ArrayList<MenuCart> mList = new ArrayList<>();
        adapter = new MenuCartAdapter(mList, this);
        rv.setAdapter(adapter);
        calculateTotal(true); //will generate mList

        initUI();

        // Both calls come after initUI; getOfferDetails uses couponsViewParent, which initUI
        // assigns.
        getAddressDetails();

        getOfferDetails();
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        // Asks the host activity to rebuild its options menu for this screen.
        getActivity().invalidateOptionsMenu();

        super.onViewCreated(view, savedInstanceState);
    }



    /**
     * Loads every saved delivery address off the main thread and shows them in the address list.
     * Each call after the first only replaces the items in the existing adapter.
     */
    public void getAddressDetails() {
        new AsyncTask<Void, Void, ArrayList<Address>>() {
            @Override
            protected ArrayList<Address> doInBackground(Void... params) {
                return queryAddresses(params);
            }

            @Override
            protected void onPostExecute(ArrayList<Address> adrs) {
                showAddresses(adrs);
            }

            protected ArrayList<Address> queryAddresses(Void... params) {
                ArrayList<Address> addrs = new ArrayList<>();
                Cursor cursor = null;
                try {
                    // Queries the whole deliveryaddress_table. The cursor is closed in finally
                    // even after an SQLException, and the list keeps the rows added before the
                    // failure.
                    cursor = DatabaseWrapper.getInstance(getActivity()).query("deliveryaddress_table", null,
                            null, null, null);
                    if (cursor != null) {
                        while (cursor.moveToNext()) {
                            Address addr = new Address();
                            addr.setName(cursor.getString(cursor.getColumnIndex("vName")));
                            addr.setPincode(cursor.getString(cursor.getColumnIndex("vPincode")));
                            addr.setAddress(cursor.getString(cursor.getColumnIndex("vAddress")));
                            addr.setLandmark(cursor.getString(cursor.getColumnIndex("vLandmark")));
                            addr.setCity(cursor.getString(cursor.getColumnIndex("vCity")));
                            addr.setState(cursor.getString(cursor.getColumnIndex("vState")));
                            addr.setPhno(cursor.getString(cursor.getColumnIndex("vPhonenumber")));
                            addr.setId(cursor.getString(cursor.getColumnIndex("vID")));
                            // iSet is read as an int flag and passed to setSelected unchanged.
                            addr.setSelected(cursor.getInt(cursor.getColumnIndex("iSet")));

                            addrs.add(addr);
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }

                return addrs;
            }

            protected void showAddresses(ArrayList<Address> adrs) {
                // The first call builds the list view and its adapter; later calls swap the items
                // in the existing adapter and refresh it.
                if (addressSelector4Adapter == null && baseview != null) {//initialize view
                    RecyclerView address_list = (RecyclerView) baseview.findViewById(R.id.address_list);
                    address_list.setLayoutManager(new LinearLayoutManager(getActivity()));
                    address_list.setNestedScrollingEnabled(false);
                    addressSelector4Adapter = new AddressSelector4Adapter(adrs, MenuCartFragment.this);
                    address_list.setAdapter(addressSelector4Adapter);
                } else {
                    addressSelector4Adapter.setItems(adrs);
                    addressSelector4Adapter.notifyDataSetChanged();
                }
            }
        }.execute();
    }

    private void getOfferDetails() {

        // Coupons come from the cached COUPON_RESPONSE preference. An absent, empty, "null" or
        // "[]" value counts as no coupons and hides the offers section.
        if (FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE) != null && !FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE).isEmpty() && !FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE).equals("null") && !FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE).equals("[]")) {

            //parsing the response json and display it
            couponsViewParent.setVisibility(View.VISIBLE);
            RecyclerView coupon_list = (RecyclerView) baseview.findViewById(R.id.multiple_offers_list);
            coupon_list.setLayoutManager(new LinearLayoutManager(getActivity()));
            coupon_list.setNestedScrollingEnabled(false);

            // The fragment is passed as the OfferCallback, and the adapter is rebuilt on every
            // call, which drops any previous selection.
            couponCodeAdapter = new CouponCodeAdapter(getContext(), this);
            coupon_list.setAdapter(couponCodeAdapter);

            // FenviZaJSONParser.parseCoupons turns the cached string into the list of offers
            // shown.
            couponCodeAdapter.setCouponInfoArrayList(FenviZaJSONParser.parseCoupons(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE)));
            couponCodeAdapter.notifyDataSetChanged();
        } else {//no coupons available
            couponsViewParent.setVisibility(View.GONE);
        }
    }

    /**
     * Rebuilds the billing lines and the grand total. queryBillings collects the charges from
     * billing_table, plus discount, loyalty and catering entries, off the main thread.
     * showBillings then draws them and recomputes totalcost. It runs after a cart load, a
     * successful or cleared coupon and each loyalty toggle.
     */
    private void getBillingDetails() {
        new AsyncTask<Void, Void, ArrayList<Billing>>() {
            @Override
            protected ArrayList<Billing> doInBackground(Void... params) {
                return queryBillings(params);
            }

            @Override
            protected void onPostExecute(ArrayList<Billing> billings) {
                showBillings(billings);
            }

            protected ArrayList<Billing> queryBillings(Void... params) {
                ArrayList<Billing> billings = null;
                Cursor bCursor = null;
                try {
                    // Reads every row of billing_table as a name and value pair. showBillings
                    // later treats each value as a percentage of the total unless the row is one
                    // of the flat or deducted entries.
                    bCursor = DatabaseWrapper.getInstance(getActivity()).query("billing_table", null, null, null, null);

                    if (bCursor != null) {

                        billings = new ArrayList<>();

                        if (bCursor.moveToFirst()) {
                            while (!bCursor.isAfterLast()) {

                                String name = bCursor.getString(bCursor.getColumnIndex("vName"));
                                double value = bCursor.getDouble(bCursor.getColumnIndex("iValue"));

                                // When DC_CHECK is set, the threshold and the delivery charge come
                                // from preferences instead of the stored values.
                                if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK) && name.equalsIgnoreCase("DeliveryChargeThreshold")) {
                                    value= Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD));
                                }
                                // Delivery Charge rows from the table are dropped when
                                // MenuBaseUI.status is 4 or higher. The cursor must be advanced
                                // before continue, or the loop would read the same row forever.
                                if (name.equalsIgnoreCase("Delivery Charge") && MenuBaseUI.status >= 4) {
                                    bCursor.moveToNext();
                                    continue;
                                }
                                if(FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK) && name.equalsIgnoreCase("Delivery Charge")){
                                    value= Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE));

                                    if(MenuBaseUI.status >= 4){
                                        bCursor.moveToNext();
                                        continue;
                                    }
                                }

                                // Rows that reach this point are kept even when their value is
                                // zero; showBillings filters out the zeros.
                                billings.add(new Billing(name, value));

                                bCursor.moveToNext();
                            }
                        }
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (bCursor != null)
                        bCursor.close();
                }

                // The coupon discount is appended as a billing line so showBillings can print it
                // as a deduction.
                if (discountAmt != 0) {//add discount to query returned billings
                    billings.add(new Billing("Discount", discountAmt));
                }

                // Points may not push the payable amount below zero. Example: subcost 100,
                // discountAmt 30 and redeemablePoints 90 give 100 - 30 - 90 = -20, so
                // appliedPoints becomes ceil(70) = 70. With redeemablePoints 50 the result is
                // positive and all 50 apply.
                if (appliedPoints != 0) {
                    //cap the points for min payable amount
                    if (subcost - discountAmt - redeemablePoints < 0) {
                        appliedPoints = (int) Math.ceil(subcost - discountAmt);
                    } else {
                        appliedPoints = redeemablePoints;
                    }

                    //add loyalty points as a billing
                    billings.add(new Billing("Loyalty Points", appliedPoints));
                }

                // Catering adds fixed charges: 150 as Buffet Charge when status is 6, and 50 as
                // Delivery Charge when status is 4. Table Delivery Charge rows were skipped for
                // status 4 and above, so this 50 is then the only delivery row.
                if (ChooseDeliveryBaseUI.isCatering) {
                    if (MenuBaseUI.status == 6) {
                        billings.add(new Billing("Buffet Charge", 150));
                    }
                    if (MenuBaseUI.status == 4) {
                        billings.add(new Billing("Delivery Charge", 50));

                    }

                }

                return billings;
            }

            protected void showBillings(ArrayList<Billing> billings) {

                // Runs on the main thread; deliveryBillings is refilled from the lines drawn
                // below.
                deliveryBillings.clear();

                // Discount and points are subtracted first, and percentage charges are taken from
                // this reduced amount. Example: subcost 500, discount 50 and points 0 give
                // totalAmt 450, so a row with value 5 adds 22.5.
                double totalAmt = subcost - discountAmt - appliedPoints;
                totalcost = totalAmt;

                if (billings != null) {
                    LinearLayout ll = (LinearLayout) baseview.findViewById(R.id.billing_layout);
                    ll.removeAllViews();

                    for (int i = 0; i < billings.size(); i++) {
                        // The threshold row is stored in the deliveryThreshold field, not drawn. A
                        // Delivery Charge row that comes earlier in the list is therefore tested
                        // against the value left by the previous pass.
                        if (billings.get(i).name.equalsIgnoreCase("DeliveryChargeThreshold")) {
                            deliveryThreshold = billings.get(i).value;
                        } else if (billings.get(i).name.contains("mda")) {
                            if (mda == null) {
                                mda = new HashMap();
                            }
                            mda.put(billings.get(i).name, billings.get(i).value);
                        } else if ((!billings.get(i).name.equalsIgnoreCase("Delivery Charge") || (type != 3 && type != 5 && type != 6 && ((deliveryThreshold == 0) || !(subcost >= deliveryThreshold)))) && (billings.get(i).value != 0) && !(ChooseDeliveryBaseUI.isCatering && billings.get(i).name.equalsIgnoreCase("Packaging Charge"))) {

                            // A line is drawn only if its value is non-zero and it is not a
                            // Packaging Charge in catering. A Delivery Charge line also needs a
                            // type other than 3, 5 and 6, and either no threshold or a subcost
                            // below it. Example: with threshold 500, subcost 450 shows the charge
                            // and subcost 600 hides it.
                            View taxLayout = getActivity().getLayoutInflater().inflate(R.layout.each_tax_item, null);
                            TextView itemName = (TextView) taxLayout.findViewById(R.id.item_name);
                            TextView itemPrice = (TextView) taxLayout.findViewById(R.id.item_price);
                            String bName = billings.get(i).name;
                            itemName.setText(" " + bName);
                            double bValue = billings.get(i).value;
                            // Delivery Charge and Buffet Charge are flat amounts. Discount and
                            // Loyalty Points are negated. Every other row is a percentage of
                            // totalAmt, so 5 on 450 becomes 22.5.
                            if (bName.equalsIgnoreCase("Delivery Charge")) {
                                deliveryBillings.add(new Billing(Billing.DELIVERY_COST, bValue));
                            } else if (bName.equalsIgnoreCase("Discount")) {
                                bValue = -bValue;
                            } else if (bName.equalsIgnoreCase("Loyalty Points")) {
                                bValue = -bValue;
                            } else if (!bName.equalsIgnoreCase("Buffet Charge")) {
                                bValue = (bValue * totalAmt) / 100;
                            }

                            String prefixText = getActivity().getResources().getString(R.string.Rs);
                            DecimalFormat format = new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT);
                            // The absolute value is formatted, and deductions get a "- " prefix
                            // instead of a minus sign.
                            String bStr = prefixText + format.format(Math.abs(bValue));

                            if (bName.contains("Discount") || bName.contains("Loyalty Points")) {
                                bStr = "- " + bStr;
                            }
                            itemPrice.setText(bStr);
                            ll.addView(taxLayout);

                            // Deductions are left out here because totalAmt already subtracted
                            // them; every other drawn line adds to totalcost.
                            if (!bName.contains("Discount") && !bName.contains("Loyalty Points")) {
                                totalcost += bValue;
                            }
                        }
                    }

                }
                // The grand total view is looked up through the activity rather than baseview, and
                // is updated only if it is found.
                TextView tv = (TextView) getActivity().findViewById(R.id.grand_total_val);
                if (tv != null) {
                    String prefixText = getActivity().getResources().getString(R.string.Rs);

                    DecimalFormat format = new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT);
                    String tStr = prefixText + format.format(totalcost);
                    tv.setText(tStr);
                }
            }
        }.execute();
    }

    /**
     * Binds the cart's views and listeners, picks the initial payment option from preferences and
     * creates the shared progress dialog. onActivityCreated calls it once, after calculateTotal
     * has started.
     */
    private void initUI() {
        TextView place_order = (TextView) baseview.findViewById(R.id.place_order);
        progressBar_op = (LinearLayout) baseview.findViewById(R.id.progressBar_op);
        apply_code = (TextView) baseview.findViewById(R.id.apply_code);
        clear_coupon = (ImageView) baseview.findViewById(R.id.clear_coupon);
        coupon = (EditText) baseview.findViewById(R.id.coupon_code);
        // The watcher only toggles the clear icon; it does not touch the discount or the billing.
        coupon.addTextChangedListener(textWatcher);
        online_payment_layout = (LinearLayout) baseview.findViewById(R.id.online_payment_layout);
        cod_layout = (LinearLayout) baseview.findViewById(R.id.cod_layout);
        // The comments field is looked up in the activity; takeOrder reads its text from there.
        comments = (EditText) getActivity().findViewById(R.id.comments);

        loyaltyViewParent = (LinearLayout) baseview.findViewById(R.id.loyalty_parent);
        setLoyaltyPointsView();

        couponsViewParent = (LinearLayout) baseview.findViewById(R.id.multiple_offers_parent);

        // Reset because couponText is static and could still hold a code from an earlier instance.
        couponText = null;

        checkOrderForLater();

        // PAYMENT_SUPPORT 0 offers only cash and 1 only online payment. Any other value leaves
        // both options visible, with payment_mode at 0 until the user taps one.
        switch (FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.PAYMENT_SUPPORT)) {
            case 0:
                online_payment_layout.setVisibility(View.GONE);
                online_payment_layout.findViewById(R.id.online_payment_img).setBackgroundResource(R.drawable.checkbox_unselect);
                cod_layout.findViewById(R.id.cod_img).setBackgroundResource(R.drawable.checkbox_selected);
                payment_mode = 0;
                break;
            case 1:
                cod_layout.setVisibility(View.GONE);
                online_payment_layout.findViewById(R.id.online_payment_img).setBackgroundResource(R.drawable.checkbox_selected);
                cod_layout.findViewById(R.id.cod_img).setBackgroundResource(R.drawable.checkbox_unselect);
                payment_mode = 1;
                break;
        }

        // Types 3 and 5 need no address: the address list and its title are hidden, the cash
        // option is labelled Cash on Pickup and the button is coloured active at once.
        if (type == 3 || type == 5) {
            baseview.findViewById(R.id.address_list).setVisibility(View.GONE);
            baseview.findViewById(R.id.address_title).setVisibility(View.GONE);
            ((TextView) cod_layout.findViewById(R.id.cod_text)).setText("Cash on Pickup");
            enablePlaceOrderUI();
        }

        place_order.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Disabled at once so repeated taps do nothing; each rejected check below turns it
                // back on.
                place_order.setEnabled(false);
                if (type == 3 || type == 5) {

                    // Types 3 and 5 check only for an empty cart before ordering, and this branch
                    // does not re-enable the button after takeOrder.
                    if (adapter != null && adapter.getItemCount() == 0) {
                        place_order.setEnabled(true);
                        Toast.makeText(getContext(), "Please add items to your cart.", Toast.LENGTH_SHORT).show();
                    } else {
                        takeOrder();
                    }

                } else {
                    // Other types check in the background whether any delivery address is saved,
                    // then validate on the main thread.
                    new AsyncTask<Void, Void, Boolean>() {
                        @Override
                        protected Boolean doInBackground(Void... params) {
                            return hasDeliveryAddresses(params);
                        }

                        @Override
                        protected void onPostExecute(Boolean hasDeliveryAddress) {
                            handlePlaceOrder(hasDeliveryAddress);
                        }

                        protected Boolean hasDeliveryAddresses(Void... params) {
                            boolean hasDeliveryAddress = false;
                            Cursor cursor = null;

                            try {
                                cursor = DatabaseWrapper.getInstance(getActivity()).query("deliveryaddress_table", null, null, null, null);
                                // True when the table has at least one row; an SQLException leaves
                                // it false.
                                hasDeliveryAddress = cursor != null && cursor.moveToFirst();

                            } catch (SQLException e) {
                                e.printStackTrace();
                            } finally {
                                if (cursor != null)
                                    cursor.close();
                            }
                            return hasDeliveryAddress;
                        }

                        protected void handlePlaceOrder(Boolean hasDeliveryAddress) {

                            // Checks run in order: the minimum from preferences, the per-weekday
                            // minimum from mda, an empty cart, no saved address, then no selected
                            // address. The first failing check re-enables the button and explains
                            // why. checkMinimumOrderforDelivery also updates mda_amt for the
                            // message.
                            if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK) && !MenuCartFragment.this.checkMinimumOrderforDelivery()) {
                                place_order.setEnabled(true);
                                String order_amount = getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mda_amt);
                                Toast.makeText(getContext(), "We don't accept orders below " + order_amount, Toast.LENGTH_SHORT).show();
                            } else if (mda != null && !MenuCartFragment.this.checkMinimumOrderforDelivery()) {
                                place_order.setEnabled(true);
                                String order_amount = getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mda_amt);
                                Toast.makeText(getContext(), "We don't accept orders below " + order_amount, Toast.LENGTH_SHORT).show();
                            } else if (adapter != null && adapter.getItemCount() == 0) {
                                place_order.setEnabled(true);
                                Toast.makeText(getContext(), "Please add items to your cart.", Toast.LENGTH_SHORT).show();
                            } else if (!hasDeliveryAddress) {
                                //navigate to add delivery address screen
                                ((HomeScreenActivity) getActivity()).navigateFragments(HomeScreenActivity.NAV_ADD_DELIVERY_ADDRESS);
                                // With no saved address the user is sent to AddNewDeliveryFragment
                                // with subcost as total_cost. The button stays disabled because
                                // this fragment is being replaced.
                                AddNewDeliveryFragment addNewDeliveryFragment = AddNewDeliveryFragment.newInstance();
                                Bundle bundle = new Bundle();
                                bundle.putDouble("total_cost", subcost);
                                addNewDeliveryFragment.setArguments(bundle);
                                getActivity().getSupportFragmentManager()
                                        .beginTransaction()
                                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                                        .replace(R.id.content_frame, addNewDeliveryFragment, "ADDNEWDELIVERY_FRAGMENT")
                                        .commit();
                            } else if (addressSelector4Adapter != null && !addressSelector4Adapter.checkToEnableOrder()) {
                                place_order.setEnabled(true);
                                Toast.makeText(getContext(), "Please Select a Delivery Address to Proceed", Toast.LENGTH_SHORT).show();
                            } else {

                                // The button is enabled again as soon as takeOrder starts its
                                // background work, not when the order completes.
                                takeOrder();
                                place_order.setEnabled(true);


                            }
                        }
                    }.execute();
                }
            }
        });

        ((TextView) baseview.findViewById(R.id.add_new_addr)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((HomeScreenActivity) getActivity()).navigateFragments(HomeScreenActivity.NAV_ADD_DELIVERY_ADDRESS);
                AddNewDeliveryFragment addNewDeliveryFragment = AddNewDeliveryFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putDouble("total_cost", subcost);
                // Same navigation as the no-address case in handlePlaceOrder, but this one also
                // passes the selected city name.
                bundle.putString("city", SelectLocationBaseUI.cityName);
                addNewDeliveryFragment.setArguments(bundle);
                getActivity().getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                        .replace(R.id.content_frame, addNewDeliveryFragment, "ADDNEWDELIVERY_FRAGMENT")
                        .commit();
            }
        });

        apply_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                couponText = coupon.getText().toString();
                // Spaces are stripped only for the emptiness check; the text is sent as typed. Any
                // offer selected in the list is cleared because a typed code replaces it. The
                // button then stays disabled until couponApplied rejects the code or clearCoupon
                // runs.
                if (couponText.replaceAll(" ", "").length() != 0) {
                    applyCoupon(couponText, false);
                    apply_code.setEnabled(false);
                    invalidateCouponCodeAdapter();
                } else {
                    Toast.makeText(getActivity(), "Please enter a promo code.", Toast.LENGTH_SHORT).show();
                }
            }
        });

        clear_coupon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                clearCoupon();
            }
        });

        cod_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping an option swaps the two checkbox images and sets payment_mode: 0 is cash
                // and 1 is online.
                online_payment_layout.findViewById(R.id.online_payment_img).setBackgroundResource(R.drawable.checkbox_unselect);
                cod_layout.findViewById(R.id.cod_img).setBackgroundResource(R.drawable.checkbox_selected);
                payment_mode = 0;
            }
        });

        online_payment_layout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                online_payment_layout.findViewById(R.id.online_payment_img).setBackgroundResource(R.drawable.checkbox_selected);
                cod_layout.findViewById(R.id.cod_img).setBackgroundResource(R.drawable.checkbox_unselect);
                payment_mode = 1;
            }
        });

        couponProgressDialog = new ProgressDialog(getActivity());
        // Tapping outside the dialog does not close it while a request runs.
        couponProgressDialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Shows the loyalty section only when the program is active and the customer has earned
     * points. Otherwise the section is hidden and no listeners are attached.
     */
    private void setLoyaltyPointsView() {

        applyLoyaltyPoints = (CheckBox) baseview.findViewById(R.id.apply_loyalty_points);
        redeemError = (TextView) baseview.findViewById(R.id.redeem_error);

        if (LoyaltyInfo.getInstance().getStatus() && LoyaltyInfo.getInstance().getEarnedPoints() > 0) {

            loyaltyViewParent.setVisibility(View.VISIBLE);
            applyLoyaltyPoints.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                    if (isChecked) {
                        // When clubbing is not allowed (getCouponClubbed returns 0), checking the
                        // box removes an applied coupon; applyCoupon does the reverse for points.
                        if (discountAmt > 0 && LoyaltyInfo.getInstance().getCouponClubbed() == 0) {//coupon applied and coupon clubbing (with loyalty) is not allowed
                            clearCoupon();
                            invalidateCouponCodeAdapter();
                        }
                        appliedPoints = redeemablePoints;
                    } else {
                        appliedPoints = 0;
                    }

                    // Either way the billing is rebuilt, and queryBillings caps appliedPoints at
                    // the payable amount.
                    getBillingDetails();
                }
            });

            ((RelativeLayout) baseview.findViewById(R.id.loyalty_layout)).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Tapping the row flips the checkbox, which runs the listener above.
                    applyLoyaltyPoints.setChecked(!applyLoyaltyPoints.isChecked());
                }
            });
            // When clubbing is allowed, the divider between coupon and loyalty shows the
            // and_divider_text string.
            if (LoyaltyInfo.getInstance().getCouponClubbed() == 1) {
                ((TextView) baseview.findViewById(R.id.or_divider)).setText(getActivity().getString(R.string.and_divider_text));
            }

        } else {
            loyaltyViewParent.setVisibility(View.GONE);
        }

    }

    /**
     * Recomputes the allowance for the new subcost after each cart load. The checkbox is cleared
     * first so stale points are not kept; unchecking fires its listener, which zeroes
     * appliedPoints and rebuilds the billing.
     */
    private void calculateRedeemablePoints() {

        if (applyLoyaltyPoints.isChecked()) {

            applyLoyaltyPoints.setChecked(false);
        }

        if (LoyaltyInfo.getInstance().getStatus() && LoyaltyInfo.getInstance().getEarnedPoints() > 0) {
            //calculate redeemable points
            redeemablePoints = LoyaltyInfo.getInstance().getRedeemablePoints(subcost);

            // A negative allowance means the cart is below the loyalty minimum. The
            // insuf_cart_value message then shows getMinAmt, the checkbox is disabled and
            // redeemablePoints becomes 0.
            if (redeemablePoints < 0) {
                String minAmt = String.format(getActivity().getString(R.string.insuf_cart_value), String.valueOf(LoyaltyInfo.getInstance().getMinAmt()));
                redeemError.setText(minAmt);
                redeemError.setVisibility(View.VISIBLE);
                applyLoyaltyPoints.setEnabled(false);
                redeemablePoints = 0;
            } else {
                applyLoyaltyPoints.setEnabled(true);
                redeemError.setVisibility(View.GONE);
            }

            // The label fills the redeem_points format string with the redeemable points and the
            // earned points.
            String textDisplay = String.format(getActivity().getString(R.string.redeem_points), String.valueOf(redeemablePoints), String.valueOf(LoyaltyInfo.getInstance().getEarnedPoints()));
            ((TextView) baseview.findViewById(R.id.loyalty_text)).setText(textDisplay);

        }
    }

    private void checkOrderForLater() {
        if (MenuBaseUI.sOrderForLater != null) {
            TextView tv = (TextView) baseview.findViewById(R.id.order_for_later_time);
            tv.setVisibility(View.VISIBLE);
            Calendar cal = Calendar.getInstance();
            cal.setTime(MenuBaseUI.sOrderForLater);

            // The same instant is formatted twice: once as a date and once as a 12-hour time with
            // an AM/PM marker.
            tv.setText("Orders for  " + (new SimpleDateFormat("dd.MM.yyyy")).format(new Date(cal.getTimeInMillis())) + " at " + (new SimpleDateFormat("hh:mm a")).format(new Date(cal.getTimeInMillis())));
        }
    }

    /**
     * Starts the PayU flow with values from the built order request. A missing key, such as
     * totalCost when no customer row existed, throws JSONException, which is only logged, and the
     * flow does not start.
     */
    private void navigateToPayUModule(JSONObject reqObject) {

        try {
            // The username value fills both name arguments of PayUInteractor.
            payUInteractor = new PayUInteractor(this, reqObject.getDouble("totalCost"), reqObject.getString("username"), reqObject.getString("username"), reqObject.getString("email"), reqObject.getString("phno"));
            payUInteractor.navigateToBaseActivity();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Returns false when the applicable minimum exceeds the order amount. That amount is subcost,
     * or totalcost when MDA_APPLY_ON equals MDA_ON_TOTAL. With MDA_CHECK the minimum is the
     * MDA_COST preference; otherwise it is today's mda entry, and a missing map or day entry
     * passes. Example: on a Monday with mda_1 = 300 and subcost 250, it returns false and mda_amt
     * is 300.
     */
    private boolean checkMinimumOrderforDelivery() {
        Double mdaOn = subcost;
        if(FenviZaApplication.getInstance().getSharedPreferenceInt(Billing.MDA_APPLY_ON)==Billing.MDA_ON_TOTAL)
            mdaOn = totalcost;
        if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK)) {
            mda_amt = Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.MDA_COST));
            if (mda_amt > mdaOn) {
                return false;
            }
        } else {
            Calendar calendar = Calendar.getInstance();
            // No minimum-order rows were seen in the billing, so there is nothing to enforce.
            if (mda == null) {
                return true;
            }
            // Calendar.DAY_OF_WEEK runs from Sunday to Saturday, matched here to keys mda_0 to
            // mda_6. The map holds boxed doubles, hence the cast.
            switch (calendar.get(Calendar.DAY_OF_WEEK)) {
                case Calendar.SUNDAY: {
                    if (mda.get("mda_0") == null)
                        return true;
                    mda_amt = (double) mda.get("mda_0");
                    if (mda_amt > mdaOn)
                        return false;
                    break;
                }
                case Calendar.MONDAY: {
                    if (mda.get("mda_1") == null)
                        return true;
                    mda_amt = (double) mda.get("mda_1");
                    if (mda_amt > mdaOn)
                        return false;
                    break;
                }
                case Calendar.TUESDAY: {
                    if (mda.get("mda_2") == null)
                        return true;
                    mda_amt = (double) mda.get("mda_2");
                    if (mda_amt > mdaOn)
                        return false;
                    break;
                }
                case Calendar.WEDNESDAY: {
                    if (mda.get("mda_3") == null)
                        return true;
                    mda_amt = (double) mda.get("mda_3");
                    if (mda_amt > mdaOn)
                        return false;
                    break;
                }
                case Calendar.THURSDAY: {
                    if (mda.get("mda_4") == null)
                        return true;
                    mda_amt = (double) mda.get("mda_4");
                    if (mda_amt > mdaOn)
                        return false;
                    break;
                }
                case Calendar.FRIDAY: {
                    if (mda.get("mda_5") == null)
                        return true;
                    mda_amt = (double) mda.get("mda_5");
                    if (mda_amt > mdaOn)
                        return false;
                    break;
                }
                case Calendar.SATURDAY: {
                    if (mda.get("mda_6") == null)
                        return true;
                    mda_amt = (double) mda.get("mda_6");
                    if (mda_amt > mdaOn)
                        return false;
                    break;
                }
            }
        }
        return true;
    }

    /**
     * Removes a typed coupon: it resets the apply button, the clear icon, couponText, discountAmt
     * and the field text, then rebuilds the billing without the discount. Setting the text to null
     * also fires the watcher, which keeps the clear icon hidden.
     */
    private void clearCoupon() {
        apply_code.setEnabled(true);
        clear_coupon.setVisibility(View.INVISIBLE);
        couponText = null;
        discountAmt = 0;
        coupon.setText(null);
        apply_code.setText("Apply Code");
        apply_code.setBackgroundResource(R.drawable.rounded_corner_grey);

        getBillingDetails();
    }

    /**
     * Validates a coupon with the server. It first drops loyalty points if the two cannot be
     * combined, then reads the customer phone off the main thread and posts resId, cc and
     * userphone to /client/applyCoupon. The response goes to ApplyCouponResponseListener together
     * with forMultipleOffers, the flag that separates a typed code from one picked in the offers
     * list.
     */
    private void applyCoupon(final String coupon, final boolean forMultipleOffers) {
        if (applyLoyaltyPoints.isChecked() && LoyaltyInfo.getInstance().getCouponClubbed() == 0) {//coupon clubbing (with loyalty) is not allowed
            clearLoyaltyPoints();
        }

        //show progress dialog
        if (Utils.isInternetAvailable(getContext())) {
            // The progress dialog is shown only when a connection exists, but the request is sent
            // either way.
            couponProgressDialog.setMessage(getActivity().getResources().getString(R.string.validating_coupon));
            couponProgressDialog.show();
        }

        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... params) {
                return queryCustomerPhone(params);
            }

            @Override
            protected void onPostExecute(String customerPhno) {
                sendApplyCoupon(customerPhno);
            }

            protected String queryCustomerPhone(Void... params) {
                String customerPhno = null;
                // Takes the phone number from the first customer row; it is null when no row
                // exists.
                Cursor cursor = DatabaseWrapper.getInstance(getActivity()).query("customer_table", null, null, null, null);
                if (cursor != null && cursor.moveToFirst()) {
                    customerPhno = cursor.getString(cursor.getColumnIndex("vPhoneNumber"));
                }

                return customerPhno;
            }

            protected void sendApplyCoupon(String customerPhno) {
                //construct url
                String requestUrl = FenviZaConstant.serverURL + "/client/applyCoupon";
                //create request object
                JSONObject requestObject = new JSONObject();
                try {
                    requestObject.put("resId", FenviZaConstant.RestaurantID);
                    requestObject.put("cc", coupon);
                    requestObject.put("userphone", customerPhno);
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                //create request
                FenviZaJsonObjectRequest applyCouponRequest = new FenviZaJsonObjectRequest(requestUrl, requestObject, new ApplyCouponResponseListener(MenuCartFragment.this, forMultipleOffers), new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        //show error feedback
                        Snackbar snackbar = Snackbar.make(getActivity().findViewById(android.R.id.content), "Error in applying offer!", Snackbar.LENGTH_SHORT);
                        snackbar.show();
                        dismissCouponProgressDialog();
                        // After a failed request from the offers list, the selection is cleared so
                        // no offer stays marked.
                        if (forMultipleOffers)//if attempting to apply coupon from multiple offers list
                            invalidateCouponCodeAdapter();
                    }
                });
                //send request
                FenviZaNetworkReqManager.getInstance(MenuCartFragment.this.getActivity()).sendRequest(applyCouponRequest);
            }
        }.execute();
    }

    /**
     * Unchecks the loyalty box and rebuilds the billing. When the checkbox listener is attached,
     * the uncheck rebuilds the billing as well.
     */
    private void clearLoyaltyPoints() {
        applyLoyaltyPoints.setChecked(false);
        getBillingDetails();
    }

    /**
     * Shows the clear icon whenever the coupon field has text and hides it when the field is
     * empty.
     */
    private final TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            if (s.toString().length() > 0) {
                clear_coupon.setVisibility(View.VISIBLE);
            } else {
                clear_coupon.setVisibility(View.INVISIBLE);
            }
        }
    };

    /**
     * Places the order. It shows progress, then builds the JSON request off the main thread from
     * the cart list, coupon, points, payment mode, customer row and selected address.
     * onOrderRequestBuilt then routes the request by payment_mode.
     */
    private void takeOrder() {
        //hide keyboard
        Utils.hideSoftKeyboard(baseview);
        //show payment progress for online payments
        if (payment_mode > 0) {
            // The inline progress bar appears only for online payment; the failure paths and the
            // success handlers hide it again.
            progressBar_op.setVisibility(View.VISIBLE);
        }

        // Points are sent only while the checkbox is on.
        if (!applyLoyaltyPoints.isChecked()) {
            appliedPoints = 0;
        }

        //show progress dialog
        if (Utils.isInternetAvailable(getActivity())) {
            couponProgressDialog.setMessage(getActivity().getResources().getString(R.string.placing_order));
            couponProgressDialog.show();
        }

        // The comment text is read here on the main thread, before the background task builds the
        // request.
        final String commentText = comments.getText().toString();

        new AsyncTask<Void, Void, JSONObject>() {
            @Override
            protected JSONObject doInBackground(Void... params) {
                return buildOrderRequest(params);
            }

            @Override
            protected void onPostExecute(JSONObject request) {
                onOrderRequestBuilt(request);
            }

            // Builds the order JSON. A JSONException or SQLException partway through is only
            // logged, and the partly filled request is still returned.
            protected JSONObject buildOrderRequest(Void... params) {
                JSONObject request = new JSONObject();

                Cursor customerDetailsCursor = null;

                try {

                    JSONArray cart = new JSONArray();
                    //menu items
                    if (menuCartListOnlyForRequestBody != null && menuCartListOnlyForRequestBody.size() > 0) {
                        // Each cart item carries its title, id, unit cost, quantity and the three
                        // POS fields, plus customization and addon arrays when present.
                        for (int i = 0; i < menuCartListOnlyForRequestBody.size(); i++) {
                            JSONObject eachItem = new JSONObject();
                            eachItem.put("vTitle", menuCartListOnlyForRequestBody.get(i).title);
                            eachItem.put("vID", menuCartListOnlyForRequestBody.get(i).menuId);
                            eachItem.put("iCost", menuCartListOnlyForRequestBody.get(i).cost);
                            eachItem.put("iQuantity", menuCartListOnlyForRequestBody.get(i).quantity);
                            eachItem.put("pos_itemId", menuCartListOnlyForRequestBody.get(i).pos_itemId);
                            eachItem.put("pos_idine_sitemCode", menuCartListOnlyForRequestBody.get(i).pos_idine_sitemCode);
                            eachItem.put("pos_idine_uom", menuCartListOnlyForRequestBody.get(i).pos_idine_uom);

                            //customizations
                            MenuCustomization[] customizations = menuCartListOnlyForRequestBody.get(i).getCustomizations();
                            if (customizations != null && customizations.length > 0) {
                                JSONArray customArray = new JSONArray();

                                for (int j = 0; j < customizations.length; j++) {
                                    // Null customization slots, which calculateTotal leaves for
                                    // customizations without selected items, are skipped, and so
                                    // are null item slots.
                                    if (customizations[j] != null) {
                                        JSONObject eachCust = new JSONObject();
                                        JSONObject eachItemType = new JSONObject();
                                        eachItemType.put("name", customizations[j].cust_name);
                                        eachCust.put("itemType", eachItemType);

                                        //items
                                        JSONArray subArray = new JSONArray();

                                        for (int k = 0; k < customizations[j].custItems.length; k++) {
                                            if (customizations[j].custItems[k] != null) {
                                                JSONObject eachSub = new JSONObject();
                                                eachSub.put("_id", customizations[j].custItems[k].mId);
                                                eachSub.put("menuitem", customizations[j].custItems[k].name);
                                                eachSub.put("quantity", customizations[j].custItems[k].quantity);
                                                eachSub.put("cost", customizations[j].custItems[k].cost);

                                                subArray.put(eachSub);

                                            }
                                        }

                                        eachCust.put("custItems", subArray);

                                        customArray.put(eachCust);
                                    }
                                }
                                // The customization key is left out when no non-null customization
                                // remains; addons follow the same rule below.
                                if (customArray.length() > 0) {
                                    eachItem.put("customization", customArray);
                                }
                            }

                            //addons
                            MenuAddons[] addOns = menuCartListOnlyForRequestBody.get(i).getAddons();
                            if (addOns != null && addOns.length > 0) {
                                JSONArray addonArray = new JSONArray();
                                for (int j = 0; j < addOns.length; j++) {
                                    if (addOns[j] != null) {
                                        JSONObject eachAddon = new JSONObject();
                                        eachAddon.put("_id", addOns[j].mId);
                                        eachAddon.put("menuitem", addOns[j].name);
                                        eachAddon.put("quantity", addOns[j].quantity);
                                        eachAddon.put("cost", addOns[j].cost);

                                        addonArray.put(eachAddon);
                                    }
                                }
                                if (addonArray.length() > 0) {
                                    eachItem.put("addons", addonArray);
                                }
                            }

                            cart.put(eachItem);
                        }
                    }
                    // menuItems is put even when the cart list is null or empty, in that case as
                    // an empty array.
                    request.put("menuItems", cart);

                    if (MenuBaseUI.sOrderForLater != null) {
                        request.put("orderForLaterTime", MenuBaseUI.sOrderForLater);
                    }

                    // A coupon chosen from the offers list takes precedence over the typed
                    // couponText.
                    if (couponCodeAdapter != null && couponCodeAdapter.getSelectedCoupon() != null) {
                        request.put("couponCode", couponCodeAdapter.getSelectedCoupon().getCouponCode());
                    } else {
                        request.put("couponCode", couponText);
                    }
                    if(!TextUtils.isEmpty(commentText))
                    {
                        request.put("comments",commentText);
                    }
                    // discount and loyaltyPoints are sent as amounts; totalCost, added below,
                    // already has both deducted.
                    request.put("discount", discountAmt);
                    request.put("loyaltyPoints", appliedPoints);
                    request.put("payment_mode", payment_mode);

                    // Customer identity, restaurant ids, type, source and totalCost are added only
                    // when a customer row exists, and they come from its first row.
                    customerDetailsCursor = DatabaseWrapper.getInstance(getActivity()).query("customer_table", null, null, null, null);
                    if (customerDetailsCursor != null && customerDetailsCursor.moveToFirst()) {
                        request.put("username", customerDetailsCursor.getString(customerDetailsCursor.getColumnIndex("vCustomerName")));//FOR PAYU
                        request.put("email", customerDetailsCursor.getString(customerDetailsCursor.getColumnIndex("vUserName")));
                        // mailid is RestaurantUniqueID prefixed to the stored vUserName, while
                        // email is vUserName alone.
                        request.put("mailid", FenviZaConstant.RestaurantUniqueID + customerDetailsCursor.getString(customerDetailsCursor.getColumnIndex("vUserName")));
                        request.put("phno", customerDetailsCursor.getString(customerDetailsCursor.getColumnIndex("vPhoneNumber")));
                        request.put("_id", customerDetailsCursor.getString(customerDetailsCursor.getColumnIndex("vID")));
                        request.put("restId", FenviZaConstant.RestaurantID);
                        request.put("mrestId", FenviZaConstant.DefaultRestaurantID);
                        request.put("type", type);
                        request.put("source", 1);
                        request.put("totalCost", totalcost);

                        // Type 3 sends no address. Other types, including 5, send the selected
                        // address when one is chosen, plus the first delivery charge line.
                        if (type != 3) {
                            Address addr = addressSelector4Adapter.getSelectedAddr();
                            if (addr != null) {
                                request.put("addr_id", addr.getId());
                                JSONObject addrObj = new JSONObject();
                                addrObj.put("name", addr.getName());
                                addrObj.put("pincode", addr.getPincode());
                                addrObj.put("address", addr.getAddress());
                                addrObj.put("landmark", addr.getLandmark());
                                addrObj.put("city", addr.getCity());
                                addrObj.put("state", addr.getState());
                                // locality is filled from the landmark value.
                                addrObj.put("locality", addr.getLandmark());

                                request.put("addr", addrObj);
                            }
                            // The key is Billing.DELIVERY_COST, the name showBillings gave the
                            // line.
                            if (deliveryBillings != null && !deliveryBillings.isEmpty())
                                request.put(deliveryBillings.get(0).name, deliveryBillings.get(0).value);

                        }
                    }

                } catch (JSONException e) {
                    e.printStackTrace();
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (customerDetailsCursor != null)
                        customerDetailsCursor.close();
                }
                return request;
            }

            protected void onOrderRequestBuilt(JSONObject reqObject) {

                // For online payment, payment_mode 1 is written and the same object is kept in
                // storereqForPaymentCallback, so a later change to either one changes both.
                if (payment_mode == 1) { //Online Payment Request
                    try {
                        //put payment mode and navigate to payment menu
                        reqObject.put("payment_mode", 1);
                        //Store "reqObject" in an instance variable for later use.
                        storereqForPaymentCallback = reqObject;

                        if (FenviZaConstant.isPaypalEnabled) {
                            // With PayPal enabled, the mode becomes 10 and the order is added at
                            // once without the success alert, before the PayPal payment screen
                            // opens for the same totalCost. The payment is later verified against
                            // orderID.
                            storereqForPaymentCallback.put("payment_mode", 10);
                            //add the order first, then pay using paypal
                            makeAddorderApiCall(storereqForPaymentCallback, false);
                            navigateToPayPalModule(reqObject);
                        } else {
                            // Otherwise the PayU flow starts, and the order is submitted only
                            // after a successful payment result arrives in onActivityResult.
                            navigateToPayUModule(reqObject);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                } else //COD Payment Mode is selected if we reach here.
                {
                    //send request for server
                    makeAddorderApiCall(reqObject, true);
                }
            }
        }.execute();
    }

    /**
     * Opens the PayPal SDK PaymentActivity for a sale of totalCost in PAYPAL_CURRENCY_CODE; total
     * stays 0 if the request has no totalCost. Request code 123 routes the result to the PayPal
     * branch of onActivityResult.
     */
    private void navigateToPayPalModule(JSONObject reqObject) {
        double total = 0;
        try {
            total = reqObject.getDouble("totalCost");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        PayPalPayment payment = new PayPalPayment(BigDecimal.valueOf(total), FenviZaConstant.PAYPAL_CURRENCY_CODE, "Total Cost : ", PayPalPayment.PAYMENT_INTENT_SALE);
        Intent intent = new Intent(getActivity(), PaymentActivity.class);
        intent.putExtra(PaymentActivity.EXTRA_PAYPAL_CONFIGURATION, PayPalConfig.config);
        intent.putExtra(PaymentActivity.EXTRA_PAYMENT, payment);
        startActivityForResult(intent, 123);
    }

    /**
     * Posts the order JSON to /client/addOrder. showAlert is passed to DeliveryResponseListener,
     * and failures go to DeliveryErrorListener.
     */
    private void makeAddorderApiCall(JSONObject reqObject, boolean showAlert) {
        String requestUrl = FenviZaConstant.serverURL + "/client/addOrder";
        //create request
        FenviZaJsonObjectRequest addOrderRequest = new FenviZaJsonObjectRequest(requestUrl, reqObject, new DeliveryResponseListener(this, showAlert), new DeliveryErrorListener(this));
        //send request
        FenviZaNetworkReqManager.getInstance(getActivity()).sendRequest(addOrderRequest);
    }

    /**
     * Sends the PayPal confirmation, with orderID and restId, to /client/verifyPaypalPayment,
     * using the delivery listeners with the alert turned on.
     */
    private void makeUpdateorderApiCallforPaypal(String result) {

        //create request object
        JSONObject requestObject = new JSONObject();
        try {
            requestObject.put("restId", FenviZaConstant.RestaurantID);
            requestObject.put("orderId", orderID);
            JSONObject paypalPaymentObj = new JSONObject();
            // result is the pretty-printed confirmation JSON; it is parsed back so the server
            // receives an object rather than a string.
            paypalPaymentObj.put("confirmation", new JSONObject(result));
            requestObject.put("paypalPaymentInfo", paypalPaymentObj);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The inline progress bar is hidden as soon as the verification request is built.
        progressBar_op.setVisibility(View.GONE);
        //construct url
        String requestUrl = FenviZaConstant.serverURL + "/client/verifyPaypalPayment";
        //create request
        FenviZaJsonObjectRequest addOrderRequest = new FenviZaJsonObjectRequest(requestUrl, requestObject, new DeliveryResponseListener(this, true), new DeliveryErrorListener(this));
        //send request
        FenviZaNetworkReqManager.getInstance(getActivity()).sendRequest(addOrderRequest);
    }

    /**
     * Reloads the cart from the database and recomputes subcost on a background thread, then
     * refreshes the views. With updateAdapter true it also replaces the list used for the order
     * request and drops any applied coupon, so a discount computed on the old subcost is not kept.
     */
    public void calculateTotal(boolean updateAdapter) {
        // totalcost is zeroed now and set again by the billing pass that follows the load.
        totalcost = 0;

        new AsyncTask<Void, Void, ArrayList<MenuCart>>() {
            @Override
            protected ArrayList<MenuCart> doInBackground(Void... params) {
                return loadCartItems(params);
            }

            @Override
            protected void onPostExecute(ArrayList<MenuCart> mList) {
                updateCartViews(mList);
            }

            protected ArrayList<MenuCart> loadCartItems(Void... params) {
                subcost = 0;
                ArrayList<MenuCart> mList = null;
                Cursor cursorCart = null;
                try {
                    // Only rows with a positive quantity count as being in the cart.
                    cursorCart = DatabaseWrapper.getInstance(getActivity()).query("menucart_table", null, "iQuantity > ?", new String[]{"0"}, null);
                    if (cursorCart != null) {
                        mList = new ArrayList<>();

                        if (cursorCart.moveToFirst()) {
                            while (!cursorCart.isAfterLast()) {

                                String title = cursorCart.getString(cursorCart.getColumnIndex("vTitle"));
                                String desc = cursorCart.getString(cursorCart.getColumnIndex("vDescription"));
                                int menuQty = cursorCart.getInt(cursorCart.getColumnIndex("iQuantity"));
                                int minQty = cursorCart.getInt(cursorCart.getColumnIndex("iMinQuantity"));
                                String id = cursorCart.getString(cursorCart.getColumnIndex("vID"));
                                double cost = cursorCart.getDouble(cursorCart.getColumnIndex("iCost"));
                                String pos_itemId = cursorCart.getString(cursorCart.getColumnIndex("iPosItemId"));
                                int pos_idine_sitemCode = cursorCart.getInt(cursorCart.getColumnIndex("iPosCode"));
                                String pos_idine_uom = cursorCart.getString(cursorCart.getColumnIndex("iPosUom"));
                                // Subcost adds quantity times unit cost for each item. Each
                                // selected customization item and addon adds its cost times its
                                // own quantity times the item quantity. Example: an item at 100 x
                                // 2, one topping at 20 x 1 and an addon at 15 x 2 give 200 + 40 +
                                // 60 = 300.
                                subcost = subcost + (menuQty * cost);

                                //get customizations for the menu item
                                Cursor custCursor = DatabaseWrapper.getInstance(getActivity()).query("menuCustomizations_table", null, "vMenuId = ? AND ( iQuantity > ? OR bMandatory = ? )", new String[]{id, "0", "1"}, null);
                                MenuCustomization[] customizations = null;

                                // Fetches customizations that have selected items or are marked
                                // mandatory. The array gets one slot per returned row.
                                if (custCursor != null && custCursor.getCount() > 0) {
                                    customizations = new MenuCustomization[custCursor.getCount()];

                                    custCursor.moveToFirst();
                                    int j = 0;
                                    while (!custCursor.isAfterLast()) {
                                        String mId = custCursor.getString(custCursor.getColumnIndex("vItemId"));
                                        String itemName = custCursor.getString(custCursor.getColumnIndex("vMenuitem"));


                                        // Selected items of this customization, matched through
                                        // its vItemId in vCustId.
                                        Cursor custItemsCursor = DatabaseWrapper.getInstance(getActivity()).query("custItems_table", null, "iQuantity > ? AND vCustId = ?", new String[]{"0", mId}, null);
                                        if (custItemsCursor != null && custItemsCursor.getCount() > 0) {

                                            MenuCustItem[] custItems = new MenuCustItem[custItemsCursor.getCount()];

                                            custItemsCursor.moveToFirst();
                                            int i = 0;
                                            while (!custItemsCursor.isAfterLast()) {
                                                double custCost = custItemsCursor.getDouble(custItemsCursor.getColumnIndex("iCost"));
                                                int custItemsQty = custItemsCursor.getInt(custItemsCursor.getColumnIndex("iQuantity"));

                                                if (custItemsQty > 0) {
                                                    subcost = subcost + (custItemsQty * custCost * menuQty);
                                                    String custItemId = custItemsCursor.getString(custItemsCursor.getColumnIndex("vItemId"));
                                                    String custItemtitle = custItemsCursor.getString(custItemsCursor.getColumnIndex("vMenuitem"));
                                                    String custItemCtgId = custItemsCursor.getString(custItemsCursor.getColumnIndex("vCustId"));


                                                    // Indices follow the cursor rows, so rows that fail
                                                    // the quantity test leave null slots. A
                                                    // customization with no selected items leaves its
                                                    // own slot in customizations null.
                                                    custItems[i] = new MenuCustItem(custItemId, custCost, custItemsQty, custItemtitle, custItemCtgId);
                                                }
                                                custItemsCursor.moveToNext();
                                                i++;

                                            }
                                            int selectTxt = custCursor.getInt(custCursor.getColumnIndex("iSelect"));
                                            // The customization is stored with its iSelect value,
                                            // name, items and id; the last argument is passed as
                                            // 1.
                                            customizations[j] = new MenuCustomization(selectTxt, itemName, custItems, mId, 1);
                                        }
                                        if (custItemsCursor != null)
                                            custItemsCursor.close();
                                        j++;

                                        custCursor.moveToNext();
                                    }
                                }

                                //get addons from query
                                Cursor addonCursor = DatabaseWrapper.getInstance(getActivity()).query("menuAddOns_table", null, "vMenuId = ? AND iQuantity > ?", new String[]{id, "0"}, null);
                                MenuAddons[] addOns = null;

                                if (addonCursor != null && addonCursor.getCount() > 0) {
                                    addOns = new MenuAddons[addonCursor.getCount()];

                                    int i = 0;
                                    addonCursor.moveToFirst();
                                    while (!addonCursor.isAfterLast()) {

                                        double addonCost = addonCursor.getDouble(addonCursor.getColumnIndex("iCost"));
                                        int addonQty = addonCursor.getInt(addonCursor.getColumnIndex("iQuantity"));


                                        if (addonQty > 0) {
                                            subcost = subcost + (addonQty * addonCost * menuQty);
                                            String addonId = addonCursor.getString(addonCursor.getColumnIndex("vItemId"));
                                            String addonTitle = addonCursor.getString(addonCursor.getColumnIndex("vMenuitem"));
                                            String addonCtg = addonCursor.getString(addonCursor.getColumnIndex("vCtgName"));
                                            int addonMin = addonCursor.getInt(addonCursor.getColumnIndex("iMin"));
                                            int addonMax = addonCursor.getInt(addonCursor.getColumnIndex("iMax"));
                                            // Addons fill slots from the front only when their
                                            // quantity is positive; unused trailing slots stay
                                            // null.
                                            addOns[i++] = new MenuAddons(addonId, addonCost, addonQty, addonTitle, addonCtg, addonMin, addonMax);
                                        }
                                        addonCursor.moveToNext();
                                    }
                                }

                                MenuCart mCart = new MenuCart(title, desc, id, cost, menuQty);
                                mCart.setCustomizations(customizations);
                                mCart.setAddons(addOns);
                                mCart.setMinQuantity(minQty);
                                mCart.setPos_itemId(pos_itemId);
                                mCart.setPosIdineSitemCode(pos_idine_sitemCode);
                                mCart.setPosIdineUom(pos_idine_uom);
                                mList.add(mCart);

                                // The addon and customization cursors are closed after each cart
                                // item is built.
                                if (addonCursor != null)
                                    addonCursor.close();
                                if (custCursor != null)
                                    custCursor.close();

                                cursorCart.moveToNext();
                            }
                        }
                    }

                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursorCart != null)
                        cursorCart.close();
                }
                return mList;
            }

            protected void updateCartViews(ArrayList<MenuCart> mList) {
                // An empty cart sends the user back to the menu through fallBackToMenuFragment; a
                // null list from a failed query takes the other branch.
                if ((mList != null) && (mList.size() == 0)) {
                    ((HomeScreenActivity) getActivity()).fallBackToMenuFragment();
                } else {
                    // The coupon state is reset because the discount no longer matches the
                    // reloaded cart, and the user has to apply it again.
                    if (updateAdapter) {
                        menuCartListOnlyForRequestBody = mList;
                        adapter.setItems(mList);
                        adapter.notifyDataSetChanged();

                        couponText = null;
                        discountAmt = 0;
                        apply_code.setText("Apply Code");
                        apply_code.setBackgroundResource(R.drawable.rounded_corner_grey);
                        apply_code.setEnabled(true);
                        invalidateCouponCodeAdapter();
                    }
                    // Points, subtotal and billing run in this order, after subcost is final,
                    // because the billing caps appliedPoints using the redeemablePoints just
                    // computed.
                    calculateRedeemablePoints();
                    setSubCostView();
                    getBillingDetails();
                }
            }
        }.execute();
    }

    /**
     * Writes subcost into the sub_total_val view, found through the activity, when that view
     * exists.
     */
    private void setSubCostView() {
        TextView tv = (TextView) getActivity().findViewById(R.id.sub_total_val);
        if (tv != null) {
            String prefixText = getActivity().getResources().getString(R.string.Rs);

            DecimalFormat format = new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT);
            String tStr = prefixText + format.format(subcost);
            tv.setText(tStr);
        }
    }

    /**
     * Handles a successful order response. It keeps the response as orderID, and when
     * updateDatabase is true it empties the four cart tables in the background and shows a success
     * dialog that leads to the user orders screen. With false, only orderID is stored.
     */
    public void successResponse(String response, boolean updateDatabase) {

        orderID = response;

        if (updateDatabase) {
            //show order success feedback
            if (progressBar_op != null)
                progressBar_op.setVisibility(View.GONE);

            new AsyncTask<Void, Void, Long>() {
                @Override
                protected Long doInBackground(Void... params) {
                    return deleteCartData(params);
                }

                @Override
                protected void onPostExecute(Long value) {
                    onCartCleared(value);
                }

                protected Long deleteCartData(Void... params) {
                    // Customizations, their items and addons are cleared along with the cart rows,
                    // so none carry into the next order. The returned count is the number of cart
                    // rows deleted.
                    long value = DatabaseWrapper.getInstance(getActivity()).delete("menucart_table", null, null);
                    DatabaseWrapper.getInstance(getActivity()).delete("menuCustomizations_table", null, null);
                    DatabaseWrapper.getInstance(getActivity()).delete("custItems_table", null, null);
                    DatabaseWrapper.getInstance(getActivity()).delete("menuAddOns_table", null, null);

                    return value;
                }

                protected void onCartCleared(Long deletedRows) {
                    //Fallback to user order fragment
                    if (MenuCartFragment.this.getActivity() != null) {//activity may be gone by the time the order request succeeds
                        dismissCouponProgressDialog();

                        new AlertDialog.Builder(getActivity())
                                .setTitle("Order Success !")
                                .setMessage("Your order is made successfully. You will contacted by our respresentative as soon as possible.\nHave a great day!")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {

                                        // The dialog can outlive the activity, so the activity is
                                        // checked again before navigating.
                                        if (getActivity() != null) {
                                            ((HomeScreenActivity) getActivity()).navigateFragments(R.id.nav_item_user_orders);
                                            ((HomeScreenActivity) getActivity()).navigateActionBarTitle(R.id.nav_item_user_orders, false);
                                        }
                                    }
                                })
                                .setIcon(android.R.drawable.ic_dialog_info)
                                .setCancelable(false)
                                .show();
                    }
                }
            }.execute();
        }
    }

    /**
     * Only recolours the place-order button with btn_bg_active; its enabled state does not change.
     */
    public void enablePlaceOrderUI() {
        TextView place_order = (TextView) baseview.findViewById(R.id.place_order);
        place_order.setBackgroundColor(getActivity().getResources().getColor(R.color.btn_bg_active));
    }

    /**
     * Applies a coupon validation result. A null coupon, a status other than 200 or a subcost
     * below minAmount each zero the discount and re-enable code entry. Otherwise discountAmt is
     * set and the billing is rebuilt.
     */
    public void couponApplied(Coupon coup, boolean forMultipleOffers) {
        dismissCouponProgressDialog();
        if (coup == null) {
            discountAmt = 0;
            couponText = null;
            apply_code.setEnabled(true);
            invalidateCouponCodeAdapter();
            Toast.makeText(getActivity(), "Offer not valid.", Toast.LENGTH_SHORT).show();

        } else if (coup.status != 200) {
            discountAmt = 0;
            couponText = null;
            apply_code.setEnabled(true);
            invalidateCouponCodeAdapter();
            Toast.makeText(getActivity(), coup.msg, Toast.LENGTH_SHORT).show();

        } else if (subcost < coup.minAmount) {
            discountAmt = 0;
            couponText = null;
            Toast.makeText(getActivity(), "Minimum Bill Amount to avail this offer should be " + getActivity().getResources().getString(R.string.Rs) + new DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(coup.minAmount), Toast.LENGTH_SHORT).show();
            apply_code.setEnabled(true);
            invalidateCouponCodeAdapter();

        } else {
            // Type 0 is a percentage of subcost, capped at maxAmount when maxAmount is positive;
            // any other type is a flat amount. Example: 10 percent of 500 is 50, cut to 40 when
            // maxAmount is 40.
            if (coup.type == 0) {
                discountAmt = (subcost * coup.value) / 100;
                if (coup.maxAmount > 0 && discountAmt > coup.maxAmount) {
                    discountAmt = coup.maxAmount;
                }
            } else {
                discountAmt = coup.value;
            }
            Toast.makeText(getActivity(), "Offer Applied!", Toast.LENGTH_SHORT).show();

            if (forMultipleOffers == false) {//if coupon code is applied directly
                apply_code.setEnabled(false);
                apply_code.setBackgroundResource(R.drawable.button_selector_ab_light);
                apply_code.setText("Applied!");
                clear_coupon.setVisibility(View.VISIBLE);
            }

            // Only the success path rebuilds the billing; the rejection branches zero discountAmt,
            // which shows at the next rebuild.
            getBillingDetails();
        }
    }


    /**
     * Receives both the PayU result (PAYU_REQUEST_CODE) and the PayPal PaymentActivity result
     * (request code 123).
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // For a PayU result, status SUCCESS attaches the parsed result as payment_details and
        // submits the stored request to addOrder with the alert. Any other status shows a failure
        // dialog. A missing intent shows a toast and resets the button and the progress bar.
        if (requestCode == PayUInteractor.PAYU_REQUEST_CODE) {
            dismissCouponProgressDialog();
            if (intent != null) {

                intent.getStringExtra("result");
                String payuResponse = intent.getStringExtra("payu_response");

                Log.i("", "jdoe payuData : " + payuResponse);

                try {
                    JSONObject payuResult = new JSONObject(intent.getStringExtra("payu_response"));
                    String status = payuResult.getString("status");
                    if (status.equalsIgnoreCase("SUCCESS")) {
                        storereqForPaymentCallback.put("payment_details", payuResult);
                        makeAddorderApiCall(storereqForPaymentCallback, true);
                    } else {

                        // The progress bar goes away at once, but ordering is re-enabled only when
                        // the dialog is acknowledged.
                        progressBar_op.setVisibility(View.GONE);
                        new android.app.AlertDialog.Builder(getActivity())
                                .setCancelable(false)
                                .setMessage("Oops, Transaction failed !")
                                .setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        baseview.findViewById(R.id.place_order).setEnabled(true);
                                    }
                                })
                                .show();
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // An unparsable payu_response leaves the order unplaced and re-enables the
                    // button.
                    baseview.findViewById(R.id.place_order).setEnabled(true);
                } catch (Exception e) {
                    // E.g. no stored order request to submit: the order is not placed, the
                    // customer is told so and the place-order button works again.
                    e.printStackTrace();
                    Toast.makeText(getActivity(), "Order could not be placed !", Toast.LENGTH_LONG).show();
                    baseview.findViewById(R.id.place_order).setEnabled(true);
                    baseview.findViewById(R.id.progressBar_op).setVisibility(View.GONE);
                }
            } else {
                Toast.makeText(getActivity(), "Transaction is tampered !", Toast.LENGTH_LONG).show();
                baseview.findViewById(R.id.place_order).setEnabled(true);
                baseview.findViewById(R.id.progressBar_op).setVisibility(View.GONE);
            }
        }

        //PayPal
        if (requestCode == 123) {
            // For PayPal, RESULT_OK with a confirmation sends the confirmation for verification. A
            // cancel or an invalid-extras result restores the button and hides the progress bar.
            if (resultCode == Activity.RESULT_OK) {
                PaymentConfirmation confirm =
                        intent.getParcelableExtra(PaymentActivity.EXTRA_RESULT_CONFIRMATION);
                if (confirm != null) {
                    try {
                        // Pretty-printed with an indent of 4; the same string is stored on the
                        // request and passed to makeUpdateorderApiCallforPaypal, which parses it
                        // again.
                        String paymentDetails = confirm.toJSONObject().toString(4);
                        Log.i("paymentExample", paymentDetails);

                        storereqForPaymentCallback.put("payment_details", paymentDetails);
                        makeUpdateorderApiCallforPaypal(paymentDetails);

                    } catch (JSONException e) {
                        Log.e("paymentExample", "an extremely unlikely failure occurred: ", e);
                        baseview.findViewById(R.id.place_order).setEnabled(true);
                        baseview.findViewById(R.id.progressBar_op).setVisibility(View.GONE);
                    }
                }
            } else if (resultCode == Activity.RESULT_CANCELED) {
                Log.i("paymentExample", "The user canceled.");
                baseview.findViewById(R.id.place_order).setEnabled(true);
                baseview.findViewById(R.id.progressBar_op).setVisibility(View.GONE);
            } else if (resultCode == PaymentActivity.RESULT_EXTRAS_INVALID) {
                Log.i("paymentExample", "An invalid Payment or PayPalConfiguration was submitted. Please see the docs.");
                baseview.findViewById(R.id.place_order).setEnabled(true);
                baseview.findViewById(R.id.progressBar_op).setVisibility(View.GONE);
            }
        }
    }

    /**
     * Clears the offer selected in the offers list, when that list exists. It is used when a typed
     * code, a rejected code or a cart reload replaces the selection.
     */
    private void invalidateCouponCodeAdapter() {
        if (couponCodeAdapter != null) {
            couponCodeAdapter.setSelectedCoupon(null);
        }
    }

    /**
     * Dismisses the shared dialog if it is showing, and does nothing otherwise; both the coupon
     * and the order results call it.
     */
    public void dismissCouponProgressDialog() {
        if (couponProgressDialog != null && couponProgressDialog.isShowing()) {
            couponProgressDialog.dismiss();
        }
    }

    /**
     * OfferCallback entry. It clears the current coupon, which also rebuilds the billing, then
     * validates the given code with forMultipleOffers true, so the apply button is not marked
     * Applied.
     */
    @Override
    public void onOfferChanged(String offerCode) {

        clearCoupon();
        applyCoupon(offerCode, true);
    }
}
