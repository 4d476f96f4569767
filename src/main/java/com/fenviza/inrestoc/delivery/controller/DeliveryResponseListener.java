/*
 * Handles a successful Volley JSON response for the cart by passing its orderId to the fragment's
 * successResponse.
 */
package com.fenviza.inrestoc.delivery.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.fragments.MenuCartFragment;

import org.json.JSONObject;

public class DeliveryResponseListener implements Response.Listener<JSONObject>{

    MenuCartFragment menuCartFragment;
    private boolean showToast;
    public DeliveryResponseListener(MenuCartFragment menuCartFragment,boolean showToast) {
        this.menuCartFragment = menuCartFragment;
        this.showToast = showToast;
    }

    @Override
    public void onResponse(JSONObject response) {
        // optString yields an empty string when the response has no orderId key.
        String orderId = response.optString("orderId");
        // showToast is fixed when the listener is built.
        menuCartFragment.successResponse(orderId,showToast);

    }
}
