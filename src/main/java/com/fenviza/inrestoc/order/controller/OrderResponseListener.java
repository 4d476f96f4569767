package com.fenviza.inrestoc.order.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.order.view.Order;

import org.json.JSONArray;

import java.util.ArrayList;

/**
 * Volley listener for the customer's orders. Orders still in progress (status 0 processing,
 * 1 preparing, 2 dispatched) go to the current list; delivered (3) and cancelled (4) orders go to
 * the previous list.
 */
public class OrderResponseListener implements Response.Listener<JSONArray> {

    private IOrdersController mController;

    public OrderResponseListener(IOrdersController controller) {
        this.mController = controller;
    }

    @Override
    public void onResponse(JSONArray response) {
        ArrayList<Order> currentOrders = new ArrayList<>();
        ArrayList<Order> previousOrders = new ArrayList<>();

        if (response != null) {
            ArrayList<Order> orders = FenviZaJSONParser.parserOrderResponse(response);
            for (Order order : orders) {
                if (order.getStatus() >= 3) {
                    previousOrders.add(order);
                } else {
                    currentOrders.add(order);
                }
            }
        }

        mController.updateOrderList(currentOrders, previousOrders);
    }
}
