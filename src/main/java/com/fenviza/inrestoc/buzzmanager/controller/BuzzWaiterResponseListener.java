/*
 * Success callback for a buzz post: it ignores the response body and tells the controller to show
 * its thank-you state.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import android.app.Activity;

import com.android.volley.Response;

import org.json.JSONObject;

public class BuzzWaiterResponseListener implements Response.Listener<JSONObject> {

	Activity activity;
	IBuzzWaiterController controller;

	public BuzzWaiterResponseListener(Activity activity,
			BuzzWaiterController buzzWaiterController) {
		this.controller = buzzWaiterController;
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
		controller.displayThankyouMsg();
	}

}
