/*
 * Handles the reply listing the user's saved delivery addresses. The JSON is parsed into Address
 * objects, and when at least one comes back, deliveryaddress_table is emptied and refilled with
 * one row per address. The local table then mirrors the server's list.
 */
package com.fenviza.inrestoc.addnewdeliveryaddress.controller;

import android.app.Activity;
import android.content.ContentValues;

import com.android.volley.Response;
import com.fenviza.inrestoc.addnewdeliveryaddress.view.Address;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseWrapper;

import java.util.ArrayList;

import org.json.JSONObject;

public class GetAddressResponseListener implements Response.Listener<JSONObject>{

	Activity activity;
	
	public GetAddressResponseListener(Activity activity) {
		this.activity = activity;
	}

	@Override
	public void onResponse(JSONObject response) {
	
		ArrayList<Address> addressList = FenviZaJSONParser.parseGetAddress(response);
		
			// The table is cleared only when the parsed list has entries, so an empty or
			// unparseable reply leaves existing rows untouched.
			if (addressList != null && !addressList.isEmpty()) {
				DatabaseWrapper.getInstance(activity).delete(
						"deliveryaddress_table", null, null);
				for (int i = 0; i < addressList.size(); i++) {
					// Column names must match the deliveryaddress_table schema; each row copies
					// name, pincode, address, landmark, city, state, phone number and server id.
					ContentValues mContentValues = new ContentValues();
					mContentValues.put("vName",
							addressList.get(i).getName());
					mContentValues.put(
							"vPincode",
							addressList.get(i).getPincode());
					mContentValues.put(
							"vAddress",
							addressList.get(i).getAddress());
					mContentValues.put(
							"vLandmark",
							addressList.get(i).getLandmark());
					mContentValues.put("vCity",
							addressList.get(i).getCity());
					mContentValues.put("vState",
							addressList.get(i).getState());
					mContentValues.put(
							"vPhonenumber",
							addressList.get(i).getPhno());
					mContentValues.put("vID",
							addressList.get(i).getId());
					DatabaseWrapper
							.getInstance(activity)
							.insert("deliveryaddress_table",
									mContentValues);
				}
			}
	}

}
