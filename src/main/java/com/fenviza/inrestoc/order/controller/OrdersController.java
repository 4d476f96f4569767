/*
 * Loads the orders of the customer stored locally and hands results to an IOrdersUI.
 * getDataFromServer reads the customer id from customer_table on an AsyncTask worker thread, then
 * on the main thread sends a GET for that customer's orders. Replies go to an
 * OrderResponseListener and failures to an OrderErrorListener, each built with this controller.
 * updateOrderList and dismissProgress are the controller's paths back to the UI.
 */
package com.fenviza.inrestoc.order.controller;

import android.database.Cursor;
import android.database.SQLException;
import android.os.AsyncTask;
import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;

import com.android.volley.Request;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.order.view.IOrdersUI;
import com.fenviza.inrestoc.order.view.Order;

import java.util.ArrayList;

public class OrdersController implements IOrdersController {

    private FragmentActivity mActivity;
    private IOrdersUI miOrdersUI;

    /**
     * The activity supplies the database, request queue and Snackbar root, and the UI object
     * receives list updates and dismiss calls.
     */
    public OrdersController(FragmentActivity activity, IOrdersUI iOrdersUI) {
        this.mActivity = activity;
        this.miOrdersUI = iOrdersUI;

    }

    @Override
    public void onCreate() {

    }

    @Override
    public void setNetworkErrorMessafe() {
        // Anchors the Snackbar on the activity's root content view.
        Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
    }

    @Override
    public void getDataFromServer() {

        AsyncTask<Void, Void, String> async = new AsyncTask<Void, Void, String>() {

            // Returns the vID column of the first customer_table row; null when there is no row or
            // the query throws SQLException.
            protected String getCustomerId(Void... params) {
                Cursor cursor = null;
                try {
                    DatabaseWrapper dbWrapper = DatabaseWrapper.getInstance(mActivity);
                    cursor = dbWrapper.query("customer_table", null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndex("vID"));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }


            // Runs off the main thread, so the database query does not block the UI.
            @Override
            protected String doInBackground(Void... params) {
                return getCustomerId(params);
            }

            // Runs on the main thread; customerId may be null when the table is empty or the query
            // failed, and the request is still sent.
            @Override
            protected void onPostExecute(String customerId) {
                requestOrders(customerId);
            }

            protected void requestOrders(String customerId) {

                String url = FenviZaConstant.serverURL + "/client/getMyClientOrders?custId=" + customerId;

                // New listener objects are created on each call, so every request reports back to
                // this controller and its current activity.
                FenviZaJsonArrayRequest ordersRequest = new FenviZaJsonArrayRequest(
                        Request.Method.GET, url, null,
                        new OrderResponseListener(OrdersController.this),
                        new OrderErrorListener(mActivity, OrdersController.this));

                FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(ordersRequest);
            }

        };

        async.execute();


    }


    @Override
    public void updateOrderList(ArrayList<Order> orderList, ArrayList<Order> prevOrderList) {

        // Both the current and previous order lists are passed to the UI unchanged.
        this.miOrdersUI.updateOrderList(orderList, prevOrderList);
    }

    @Override
    public void dismissProgress() {
        // OrderErrorListener calls this after a failed request to stop the UI's progress
        // indicator.
        this.miOrdersUI.dismiss();
    }

}
