/*
 * Volley success callback for an address save: it takes the addressID field from the reply and
 * passes it to the delivery fragment, together with the action code given at construction.
 */
package com.fenviza.inrestoc.addnewdeliveryaddress.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.fragments.AddNewDeliveryFragment;

import org.json.JSONObject;

public class AddNewAddressResponseListener implements Response.Listener<JSONObject>{

	AddNewDeliveryFragment fragment;
	int action = 0;
	
	public AddNewAddressResponseListener(AddNewDeliveryFragment mAddNewDeliveryFragment, int action) {
		fragment = mAddNewDeliveryFragment;
		this.action =action;
	}
	@Override
	public void onResponse(JSONObject response) {
	// A null response is ignored; a missing addressID arrives as an empty string, since optString
	// returns that.
	if(response != null){
		String addressId = response.optString("addressID");
		fragment.successfullyAddedNewAddress(addressId,action);
	}
		
		
	}

	

}
