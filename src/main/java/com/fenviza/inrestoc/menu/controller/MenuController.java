/*
 * Loads what the menu screen needs from the server. After setUI, onCreate attaches the controller
 * to the UI and fires independent asynchronous requests. These fetch the menu items, the valid
 * coupons, cached as raw JSON in preferences, and, in order mode, the customer's saved addresses.
 * MenuResponseListener parses the menu reply and calls setMenuResponse, which stores the category
 * map and pushes it to the UI. getMenuMap returns that map afterwards, or null before it arrives.
 * Failures of the menu and address requests go to MenuErrorListener.
 */
package com.fenviza.inrestoc.menu.controller;

import android.app.Activity;
import android.database.Cursor;
import android.database.SQLException;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.addnewdeliveryaddress.controller.GetAddressResponseListener;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.view.IMenuUI;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.menu.view.MenuBaseUI;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MenuController implements IMenuController {

    /**
     * Stored as Activity but cast back to FragmentActivity in onCreate; the constructor accepts
     * only a FragmentActivity, so the cast holds.
     */
    private Activity mActivity;
    private IMenuUI mIMenuUI;

    public MenuController(FragmentActivity mActivity) {
        this.mActivity = mActivity;
    }

    /**
     * Relative path; the restaurant id is appended directly after restId=.
     */
    private String COUPON_URL = "/client/getValidCoupons?restId=";
    /**
     * Category name mapped to its menu items; null until setMenuResponse runs, and null again if
     * the response could not be parsed.
     */
    private Map<String, ArrayList<Menu>> mMenu_map;

    @Override
    public void getDataFromServer() {

    }

    @Override
    public void notifyUI(ArrayList<UserTimeline> usertimelineItems) {

    }


    @Override
    public void setErrorValues() {

    }

    @Override
    public void setNetworkErrorMessafe() {

    }

    @Override
    public void setUI(IMenuUI iMenuUI) {
        this.mIMenuUI = iMenuUI;
    }

    @Override
    public void onCreate() {
        // setUI must be called before this, otherwise mIMenuUI is null here. The requests below
        // are sent in this order, but their replies can arrive in any order.
        mIMenuUI.attachController(this, (FragmentActivity) mActivity);
        getMenuFromServer();
        getCoupons();
        // isOrder is a static flag on the home screen; addresses are fetched only in order mode.
        if (HomeScreenActivity.isOrder) {
            getDeliveryAddresses();
        }
    }

    private void getDeliveryAddresses() {
        // The customer table is read on the database thread. Building and queuing the request is
        // then posted to the main looper, so the network call is made from the main thread.
        DatabaseThread.execute(new Runnable() {
            @Override
            public void run() {
                Cursor cursor = null;
                try {
                    cursor = DatabaseWrapper.getInstance(mActivity).query("customer_table", null, null, null, null);
                    // Only the first row is used; with no rows no address request is sent.
                    if (cursor != null && cursor.moveToFirst()) {
                        // Copied into a final local because the cursor is closed in finally,
                        // before the posted runnable runs.
                        final String userName = cursor.getString(cursor.getColumnIndex("vUserName"));
                        new Handler(mActivity.getMainLooper()).post(new Runnable() {
                            @Override
                            public void run() {
                                String getAddressUrl = FenviZaConstant.serverURL + "/client/getAddress";
                                JSONObject jsonRequest = new JSONObject();
                                try {
                                    // The mail field is the restaurant's unique id joined directly
                                    // to the user name with no separator; for example, id R1 and
                                    // user bob give R1bob.
                                    jsonRequest.put("mail", FenviZaConstant.RestaurantUniqueID + userName);
                                } catch (JSONException e) {
                                    e.printStackTrace();
                                }
                                FenviZaJsonObjectRequest jsObjRequest = new FenviZaJsonObjectRequest(Request.Method.POST, getAddressUrl, jsonRequest, new
                                        GetAddressResponseListener(mActivity), new MenuErrorListener(mActivity));
                                FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(jsObjRequest);

                            }
                        });

                    }
                } catch (SQLException e) {
                    // Query errors are only logged, and no address request is made.
                    e.printStackTrace();
                } finally {
                    if (cursor != null)
                        cursor.close();
                }
            }
        });
    }

    private void getMenuFromServer() {
        // In order mode the menu comes from the restaurant chosen on the menu base UI, otherwise
        // from the app's fixed id. For example, restId R1 gives .../admin/getMenutItems?restId=R1,
        // with &catering=1 added when catering is set.
        String restId = HomeScreenActivity.isOrder ? MenuBaseUI.restId : FenviZaConstant.RestaurantID;
        String url = FenviZaConstant.serverURL + "/admin/getMenutItems?restId=" + restId;
        if (ChooseDeliveryBaseUI.isCatering)
            url = url + "&catering=1";

        FenviZaJsonObjectRequest jsObjRequest = new FenviZaJsonObjectRequest(Request.Method.GET, url, null, new MenuResponseListener
                (mActivity, this), new MenuErrorListener(mActivity));

        // Add the request to the RequestQueue.
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(jsObjRequest);

    }

    private void getCoupons() {
        // Coupons always use the fixed RestaurantID, even in order mode, where the menu uses
        // MenuBaseUI.restId.
        String url = FenviZaConstant.serverURL + COUPON_URL + FenviZaConstant.RestaurantID;
        FenviZaJsonArrayRequest jsObjRequest = new FenviZaJsonArrayRequest(url, null, new Response.Listener<JSONArray>() {
            @Override
            public void onResponse(JSONArray response) {
                // The array is stored as a string under COUPON_RESPONSE, the same key that logout
                // clears.
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE, response.toString());
            }
        }, new Response.ErrorListener() {
            // Errors are ignored, so any previously cached coupon string stays in place.
            @Override
            public void onErrorResponse(VolleyError error) {

            }
        });
        // Add the request to the RequestQueue.
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(jsObjRequest);
    }


    @Override
    public void setMenuResponse(Map<String, ArrayList<Menu>> menu_map) {
        // The map is stored before the UI is notified, so getMenuMap already returns it if the UI
        // calls back during onCreate.
        this.mMenu_map = menu_map;
        mIMenuUI.onCreate(mMenu_map);
    }


    @Override
    public Map<String, ArrayList<Menu>> getMenuMap() {
        return mMenu_map;
    }


}
