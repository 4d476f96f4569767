/*
 * Drives a location picker: a city list, then a list of localities or delivery outlets, and
 * finally a launch of the menu screen for the chosen restaurant. attachController has to supply
 * the controller and host activity before onCreate builds the views, because the cart clearing and
 * billing request only run when an activity is attached. The controller's setDataToListView fills
 * the city list. City and locality clicks then ask the controller for the next list, with static
 * status deciding whether outlets are shown directly (3 or 5) or reached through a popup. Every
 * finished selection builds a MenuFragment bundle, optionally offers an order-for-later time, and
 * swaps the fragment in.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.AnimatedExpandableListView;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.MenuFragment;
import com.fenviza.inrestoc.fragments.SelectLocationFragment;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.ordertypeselector.controller.ISelectLocationController;
import com.fenviza.inrestoc.preorder.OrderForLaterDialog;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * ISelectLocationUI supplies the callbacks the controller invokes (data ready, empty, progress),
 * and IOrderForLater supplies the callbacks from OrderForLaterDialog once the user picks now or a
 * later time.
 */
public class SelectLocationBaseUI implements IOrderForLater, ISelectLocationUI {
    private View mBaseView;
    /**
     * City names in the order handed to cityAdapter; child clicks index this list by
     * childPosition, so the two must stay in step.
     */
    public List<String> city = new ArrayList<String>();
    /**
     * Unfiltered locality names for the current city; the search filter always reads from here and
     * writes its results only into the adapter, so this list is never narrowed.
     */
    public List<String> localities = new ArrayList<>();
    /**
     * Shared by two screens: the main list in outlet mode (status 3 or 5) and the popup built by
     * showDeliveryOutlet, and each overwrites it.
     */
    public List<String> deliveryOutlets = new ArrayList<>();
    private AnimatedExpandableListView cityListView;
    private ListView localityListView, deliveryOutletListView;
    private LocalityAdapter localityAdapter, deliveryOutletAdapter;
    private CityAdapter cityAdapter;
    public Dialog deliveryOutletDialog;
    private SelectLocationFragment mSelectLocationFragment;
    private ISelectLocationController mISelectLocationController;
    /**
     * Static, so constructing any instance changes the mode for all of them; 3 and 5 skip the
     * locality step.
     */
    public static int status;
    /**
     * Static copies of the last chosen city and outlet or locality, kept so other classes can read
     * them without holding this instance.
     */
    public static String cityName;
    public static String subTitle;
    private EditText searchLocality;
    private MenuFragment mMenuFragment;

    private FragmentActivity mFragmentActivity;

    /**
     * The key becomes the shared static mode rather than per-instance state.
     */
    public SelectLocationBaseUI(int key) {
        status = key;

    }

    @Override
    public void onCreate(View view, SelectLocationFragment selectLocationFragmentCtrlr) {
        mBaseView = view;
        mSelectLocationFragment = selectLocationFragmentCtrlr;
        initUI();
        initializeListener();

        // The cast assumes the host is a HomeScreenActivity; without an attached activity both
        // steps are skipped.
        if (mFragmentActivity != null) {
            clearMenuDBandNavigate();
            ((HomeScreenActivity) mFragmentActivity).getBillingDetails();
        }
    }


    @SuppressWarnings("unchecked")
    public void clearMenuDBandNavigate() {
        // Raw AsyncTask so the four cart-related table deletes run off the UI thread before the
        // user reaches the menu.
        AsyncTask clearAsynctask = new AsyncTask() {

            @Override
            protected Object doInBackground(Object[] objects) {
                return clearCartTables((Void[]) objects);
            }

            @Override
            protected void onPostExecute(Object o) {
                onCleared((Void) o);
            }

            protected Void clearCartTables(Void... voids) {
                DatabaseWrapper.getInstance(mFragmentActivity).delete("menucart_table", null, null);
                DatabaseWrapper.getInstance(mFragmentActivity).delete("menuAddOns_table", null, null);
                DatabaseWrapper.getInstance(mFragmentActivity).delete("menuCustomizations_table", null, null);
                DatabaseWrapper.getInstance(mFragmentActivity).delete("custItems_table", null, null);
                return null;
            }

            protected void onCleared(Void voids) {
            }
        };
        // Passing an explicit Void[] makes the params array's runtime type Void[], which the
        // (Void[]) cast in doInBackground depends on.
        clearAsynctask.execute(new Void[0]);
    }

    @Override
    public void attachController(ISelectLocationController controller, FragmentActivity activity) {
        mISelectLocationController = controller;
        mFragmentActivity = activity;
    }

    /**
     * Only the city adapter is attached here; the locality adapter is attached once data arrives,
     * and the outlet popup's adapter is created later in showDeliveryOutlet.
     */
    private void initUI() {
        cityListView = (AnimatedExpandableListView) mBaseView.findViewById(R.id.cityListView);
        searchLocality = (EditText) mBaseView.findViewById(R.id.searchTitle);
        localityListView = (ListView) mBaseView.findViewById(R.id.localityListView);
        cityAdapter = new CityAdapter(mBaseView.getContext(), mISelectLocationController);
        deliveryOutletDialog = new Dialog(mBaseView.getContext());
        deliveryOutletDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        deliveryOutletDialog.setContentView(R.layout.restaurant_popup);
        deliveryOutletDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        deliveryOutletListView = (ListView) deliveryOutletDialog.findViewById(R.id.dialoglist);
        localityAdapter = new LocalityAdapter(mBaseView.getContext());
        cityListView.setAdapter(cityAdapter);
    }

    private void initializeListener() {
        cityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true below suppresses the default expand handling, so only the
                // animated expand and collapse calls take effect.
                if (cityListView.isGroupExpanded(groupPosition)) {
                    cityListView.collapseGroupWithAnimation(groupPosition);
                } else {
                    cityListView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }

        });
        // Cities are the children of the expandable header group, so childPosition indexes the
        // city list directly.
        cityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                cityListView.collapseGroupWithAnimation(groupPosition);
                mISelectLocationController.setCityTitle(city.get(childPosition));
                cityName = city.get(childPosition);
                // Outlet mode: the null second argument asks for the outlets of the whole city,
                // which go straight into the main list in place of localities.
                if (status == 3 || status == 5) {
                    deliveryOutlets = mISelectLocationController.parseDeliveryOutlets(mISelectLocationController.getCityTitle(), null);
                    localityAdapter.setData(deliveryOutlets);
                    localityListView.setAdapter(localityAdapter);
                } else {
                    localities = mISelectLocationController.parseLocalities(city.get(childPosition));
                    localityAdapter.setData(localities);
                    localityListView.setAdapter(localityAdapter);
                }
                return true;
            }
        });

        localityListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The city picker is treated as a single group at index 0, so choosing a row
                // closes it.
                cityListView.collapseGroup(0);
                // This local shadows the static subTitle; the static field is assigned explicitly
                // with the class name further down.
                String subTitle = localityAdapter.setSelectedIndex(position);
                // Placeholder rows added by the filter or by the controller must not start
                // navigation, so their text is compared and ignored.
                if (subTitle.equals(mBaseView.getResources().getString(R.string.no_localities)) || subTitle.equals(mBaseView.getResources().getString(R.string.no_delivery_outlets))) {

                } else {
                    // In outlet mode a row is already an outlet, so the menu is prepared at once;
                    // otherwise the locality leads to the outlet popup.
                    if (status == 3 || status == 5) {
                        mMenuFragment = MenuFragment.newInstance();
                        Bundle bundle = new Bundle();
                        bundle.putInt("status", status);
                        bundle.putString("subTitle", subTitle);
                        bundle.putString("restId", mISelectLocationController.getRestaurantId(subTitle));
                        SelectLocationBaseUI.subTitle = subTitle;
                        mMenuFragment.setArguments(bundle);
                        deliveryOutletDialog.dismiss();
                        showOrderOptions();
                    } else {
                        showDeliveryOutlet(mISelectLocationController.getCityTitle(), subTitle);
                    }
                }
            }
        });
        // Only reachable after showDeliveryOutlet has created deliveryOutletAdapter and shown the
        // popup.
        deliveryOutletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                String subTitle = deliveryOutletAdapter.setSelectedIndex(position);
                mMenuFragment = MenuFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putInt("status", status);
                bundle.putString("subTitle", subTitle);
                bundle.putString("restId", mISelectLocationController.getRestaurantId(subTitle));
                // Pairs the locality still selected in the main list with the chosen outlet's
                // restaurant id.
                mISelectLocationController.checkForMDAAndDC(localityAdapter.selectedLocality, bundle.getString("restId"));
                SelectLocationBaseUI.subTitle = subTitle;
                mMenuFragment.setArguments(bundle);
                deliveryOutletDialog.dismiss();
                showOrderOptions();
            }
        });

        mBaseView.findViewById(R.id.close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing fires textWatcher, and the handler then hides the close button because
                // the filter text is empty.
                searchLocality.getText().clear();
            }
        });


        searchLocality.addTextChangedListener(textWatcher);
    }

    private final TextWatcher textWatcher = new TextWatcher() {
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        // Debounce: any pending filter is dropped and a new one is queued 200 ms later. Typing
        // "abc" quickly leaves only the "abc" message, so filtering runs once after the pause.
        public void afterTextChanged(Editable s) {
            mBaseView.findViewById(R.id.close).setVisibility(View.VISIBLE);
            messageHandler.removeMessages(0);
            Message msg = new Message();
            msg.what = 0;
            msg.obj = s.toString();
            messageHandler.sendMessageDelayed(msg, 200);
        }
    };


    //Messagehandler to perform filtering of results
    private Handler messageHandler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 0://Update your list here..
                    int j = 0;
                    String strFilter = (String) msg.obj;
                    if (strFilter.equals(null) || strFilter.equals("")) {
                        mBaseView.findViewById(R.id.close).setVisibility(View.INVISIBLE);
                    }

                    // Normalises the query before matching, e.g. "  New   Town " becomes "new
                    // town", which is then matched case-insensitively as a substring of each
                    // locality.
                    strFilter = strFilter.trim().replaceAll(" +", " ").toLowerCase();
                    ArrayList<String> filtered = new ArrayList<String>();
                    if (strFilter.equals("") || strFilter.isEmpty() || strFilter.equals(null)) {
                        // An empty query restores the full locality list.
                        filtered.addAll(localities);
                    } else {
                        for (int i = 0; i < localities.size(); i++) {
                            if (localities.get(i).toLowerCase().contains(strFilter)) {
                                filtered.add(localities.get(i));
                                j++;
                            }
                        }
                        // When nothing matches, a single placeholder row is shown, which the item
                        // click handler recognises and ignores.
                        if (j == 0) {
                            filtered.add(mBaseView.getResources().getString(R.string.no_localities));
                        }
                    }
                    localityAdapter.setData(filtered);
                    Log.v("NewAdapter", String.valueOf(filtered.size()));
                    localityAdapter.notifyDataSetChanged();
                    break;
            }
            super.handleMessage(msg);
        }
    };

    /**
     * Called by the controller when city data is ready; it expects parseCities to return at least
     * one city, because the first one is preselected.
     */
    @Override
    public void setDataToListView(List<CityList> data) {
        mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
        mBaseView.findViewById(R.id.cityListView).setVisibility(View.VISIBLE);
        mBaseView.findViewById(R.id.citySearchLayout).setVisibility(View.VISIBLE);
        mBaseView.findViewById(R.id.localityListView).setVisibility(View.VISIBLE);
        city = mISelectLocationController.parseCities(data);
        cityAdapter.setData(city);
        mISelectLocationController.setCityTitle(city.get(0));
        cityName = city.get(0);
        if (status == 3 || status == 5) {
            deliveryOutlets = mISelectLocationController.parseDeliveryOutlets(mISelectLocationController.getCityTitle(), null);
            localityAdapter.setData(deliveryOutlets);
            localityListView.setAdapter(localityAdapter);
            // Search is hidden in outlet mode because the filter only works on the localities
            // list.
            mBaseView.findViewById(R.id.citySearchLayout).setVisibility(View.GONE);
        } else {
            localities = mISelectLocationController.parseLocalities(city.get(0));
            localityAdapter.setData(localities);
            localityListView.setAdapter(localityAdapter);
        }
    }

    @Override
    public void showEmptyMessage() {
        mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
        Toast.makeText(mBaseView.getContext(), "No cities for the selected restaurant!", Toast.LENGTH_LONG).show();
    }

    @Override
    public void dismissProgressbar() {
        mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
    }

    /**
     * Builds a fresh popup-mode adapter for the outlets of the given city and locality each time
     * it is called.
     */
    public void showDeliveryOutlet(String cityName, String subTitle) {
        Utils.hideSoftKeyboard(mBaseView);
        TextView title = (TextView) deliveryOutletDialog.findViewById(R.id.dialog_title);
        title.setGravity(Gravity.CENTER);
        title.setText(mBaseView.getResources().getString(R.string.select_delivery_outlet));
        deliveryOutletAdapter = new LocalityAdapter(mBaseView.getContext());
        deliveryOutlets = mISelectLocationController.parseDeliveryOutlets(cityName, subTitle);
        deliveryOutletAdapter.setPopup(true);
        deliveryOutletAdapter.setData(deliveryOutlets);
        deliveryOutletListView.setAdapter(deliveryOutletAdapter);

        // A single outlet is chosen automatically without showing the popup. Here the bundle's
        // subTitle is the locality name, while the restaurant id comes from that one outlet.
        if (deliveryOutlets.size() == 1) {
            mMenuFragment = MenuFragment.newInstance();
            Bundle bundle = new Bundle();
            bundle.putInt("status", status);
            bundle.putString("subTitle", subTitle);
            bundle.putString("restId", mISelectLocationController.getRestaurantId(deliveryOutlets.get(0)));
            mISelectLocationController.checkForMDAAndDC(subTitle, bundle.getString("restId"));
            SelectLocationBaseUI.subTitle = subTitle;
            mMenuFragment.setArguments(bundle);
            deliveryOutletDialog.dismiss();
            showOrderOptions();
        } else {
            deliveryOutletDialog.show();
        }
    }

    /**
     * When the shared preference flag equals 1, a bottom sheet lets the user pick a later time;
     * any other value goes straight to ordering now.
     */
    private void showOrderOptions() {
        if (FenviZaApplication.getInstance().getSharedPreferenceInt(ORDER_FOR_LATER_STATUS) == 1) {
            Dialog dialog = new Dialog(mFragmentActivity, R.style.DialogAnimation_Small);
            Window window = dialog.getWindow();
            window.setGravity(Gravity.BOTTOM);
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
            dialog.setTitle(null);
            dialog.setContentView(new OrderForLaterDialog(mFragmentActivity, this, dialog).inflate());
            dialog.setCancelable(true);
            dialog.setCanceledOnTouchOutside(true);
            dialog.show();
        } else {
            onOrderNowSelected();
        }
    }

    /**
     * Relies on mMenuFragment and its arguments, which every path sets before calling
     * showOrderOptions. The time is stored both in the fragment's arguments and in the static
     * MenuBaseUI field.
     */
    @Override
    public void onConfirmClicked(Date selectedTime) {
        mMenuFragment.getArguments().putSerializable(ORDER_FOR_LATER_DATA, selectedTime);
        MenuBaseUI.sOrderForLater = selectedTime;
        launchMenuView();
    }

    @Override
    public void onOrderNowSelected() {
        // Clears any earlier later-time so it is not carried into a new order.
        MenuBaseUI.sOrderForLater = null;
        launchMenuView();
    }

    /**
     * Posting to the view queue lets the current click or dialog callback finish before the drawer
     * selection changes and the menu fragment replaces content_frame.
     */
    private void launchMenuView() {
        mBaseView.post(new Runnable() {
            @Override
            public void run() {
                ((HomeScreenActivity) mFragmentActivity).navigateFragments(R.id.nav_item_menu);
                mFragmentActivity.getSupportFragmentManager().beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left, R.anim.slide_in_right, R.anim.slide_out_left).replace(R.id.content_frame, mMenuFragment, "MENU_FRAGMENT_TAG").commit();
            }
        });
    }

}
