/*
 * Parses the server's list of future reservations and reports it to the controller.
 */
package com.fenviza.inrestoc.futurereservation.controller;

import android.content.Context;

import com.android.volley.Response;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;

import java.util.ArrayList;

import org.json.JSONObject;

public class FutureReservationResponseListener implements Response.Listener<JSONObject> {

    private Context mContext;
    private IFutureReservationController mIFutureReservationController;

    public FutureReservationResponseListener(IFutureReservationController pIFutureReservationController, Context pContext) {
        mContext = pContext;
        mIFutureReservationController = pIFutureReservationController;
    }

    @Override
    public void onResponse(JSONObject response) {
        ArrayList<FutureReservationItem> lData = FenviZaJSONParser.parseFutureReservationResponse(response);
        // A null or empty result is reported through the error channel with the
        // no-future-reservations text, so observers see it the same way as a failed request. Only
        // a non-empty list reaches notifyDataFromServer.
        if (lData != null && lData.size() > 0) {
            mIFutureReservationController.notifyDataFromServer(lData);
        } else {
            mIFutureReservationController.setErrorResponse(mContext.getResources().getString( R.string.no_futures_rsrv ));
        }
    }

}
