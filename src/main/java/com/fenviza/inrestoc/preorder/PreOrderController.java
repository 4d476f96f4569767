/*
 * Fetches the restaurant's ordering slots and reports the outcome back to the owning
 * OrderForLaterDialog, which reads the result through getTimeSlot.
 */
package com.fenviza.inrestoc.preorder;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import java.util.ArrayList;

import org.json.JSONObject;

public class PreOrderController {
	private Context mContext;
	private OrderForLaterDialog dialog; 
	private ArrayList<OrderTimeSlot> mTimeSlot;
	public PreOrderController(Context context, OrderForLaterDialog dialog) { 
		mContext = context;
		this.dialog = dialog;
	}
	public void getDeliverySlotsFromServer() { 
		// Asks for the configured restaurant with day=all in a single request.
		final String timeSlotUrl = FenviZaConstant.serverURL + "/public/widgets/getOrderingSlots?restId=" + FenviZaConstant.RestaurantID + "&day=all";
		FenviZaJsonObjectRequest req = new FenviZaJsonObjectRequest(timeSlotUrl, null, new Response.Listener<JSONObject>() {

			@Override
			public void onResponse(JSONObject response) {
				// The parsed slots are stored before the dialog is told, because onSlotsFetched
				// reads them through getTimeSlot right away.
				mTimeSlot = FenviZaJSONParser.parseOrderingTimeSlots(response);
				dialog.onSlotsFetched(true);
			}
		}, new Response.ErrorListener() {

			@Override
			public void onErrorResponse(VolleyError error) {
				// String.valueOf turns a null message into text; the dialog then shows a toast and
				// closes.
				Log.i("Preorder", String.valueOf(error.getMessage()));
				dialog.onSlotsFetched(false);
			}
		});
		
		FenviZaNetworkReqManager.getInstance(mContext).sendRequest(req);
	}
	/**
	 * Null until a successful response has been parsed.
	 */
	public ArrayList<OrderTimeSlot> getTimeSlot(){return mTimeSlot;}
}
