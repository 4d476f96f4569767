/*
 * Handles the restaurant configuration reply for the delivery-type chooser or the reservation
 * flow, whichever the constructor supplied. When the device reports a network connection, it
 * parses the config. If billing entries exist, it replaces the billing_table rows on the database
 * thread, marks billing details as fetched and notifies the chooser. The reservation controller
 * then receives the menu map carried over from MenuResponseListener. Without a network connection
 * it reports an error to whichever controller is set.
 */
package com.fenviza.inrestoc.menu.controller;

import android.app.Activity;
import android.content.ContentValues;

import com.android.volley.Response;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.addreservation.controller.AddReservationController;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.menu.view.Billing;
import com.fenviza.inrestoc.menu.view.Menu;
import com.fenviza.inrestoc.ordertypeselector.controller.IChooseDeliveryController;
import com.payu.magicretry.Helpers.Util;

import java.util.ArrayList;
import java.util.Map;

import org.json.JSONObject;

public class RestroConfigListener implements Response.Listener<JSONObject> {

    IChooseDeliveryController chooseDeliveryController;
    AddReservationController addReservationController;
    Activity activity;
    Map<String, ArrayList<Menu>> menuMap;

    public RestroConfigListener(Activity activity) {
        this.activity = activity;
    }


    public RestroConfigListener(Activity activity, IChooseDeliveryController chooseDeliveryController) {
        this.activity = activity;
        this.chooseDeliveryController = chooseDeliveryController;
    }

    public RestroConfigListener(Activity activity, AddReservationController addReservationController, Map<String, ArrayList<Menu>>
            menuHashMap) {
        this.activity = activity;
        this.addReservationController = addReservationController;
        this.menuMap = menuHashMap;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The network check runs after a reply has already arrived; when it fails, the response is
        // not parsed at all.
        if (Util.isNetworkAvailable(activity)) {
            FenviZaJSONParser.parseRestroConfig(response);
            final ArrayList<Billing> billingList = FenviZaJSONParser.parseBillingData(response);
            if (billingList != null && billingList.size() > 0) {
                DatabaseThread.execute(new Runnable() {
                    @Override
                    public void run() {
                        // Deleting all rows first makes the table mirror this response instead of
                        // accumulating entries.
                        DatabaseWrapper.getInstance(activity).delete("billing_table", null, null);
                        for (int i = 0; i < billingList.size(); i++) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put("vName", billingList.get(i).name);
                            contentValues.put("iValue", Double.valueOf(billingList.get(i).value));
                            DatabaseWrapper.getInstance(activity).insert("billing_table", contentValues);
                        }
                    }
                });
                // Set on the calling thread right after the insert is queued, so the flag can be
                // true before the rows are written.
                FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.IS_BILLING_DETAILS_FETCHED, true);
                // setData is reached only when billing data was non-empty.
                if (chooseDeliveryController != null)
                    chooseDeliveryController.setData();
            }
            if (addReservationController != null) {
                // Runs even when no billing data came back.
                addReservationController.setMenuList(menuMap);
            }
        } else if (chooseDeliveryController != null)
            chooseDeliveryController.setNetworkErrorMessafe();
        else if (addReservationController != null) {
            addReservationController.showNoInternetToast();
        }


    }
}
