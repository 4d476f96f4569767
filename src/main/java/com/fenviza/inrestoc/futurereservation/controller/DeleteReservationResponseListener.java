/*
 * Turns the server's reply to a cancellation into a success or failure message and passes it to
 * the controller, which forwards it to observers as the cancel response.
 */
package com.fenviza.inrestoc.futurereservation.controller;

import android.content.Context;

import com.android.volley.Response;
import com.fenviza.inrestoc.R;

import org.json.JSONObject;

public class DeleteReservationResponseListener implements Response.Listener<JSONObject> {
    private Context mContext;
    private IFutureReservationController mIFutureReservationController;

    public DeleteReservationResponseListener(IFutureReservationController pIFutureReservationController, Context pContext) {
        mIFutureReservationController = pIFutureReservationController;
        mContext = pContext;
    }

    @Override
    public void onResponse(JSONObject response) {
        // optInt returns 0 when "status" is missing or not a number, so only an explicit 1 counts
        // as success and every other reply shows the failure text.
        if (response.optInt("status") == 1) {
            mIFutureReservationController.setCancelResponse(mContext.getResources().getString(R.string.success_response));
        } else {
            mIFutureReservationController.setCancelResponse(mContext.getResources().getString(R.string.failure_response));

        }
    }
}
