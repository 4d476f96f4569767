package com.fenviza.inrestoc.addnewdeliveryaddress.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.fragments.AddNewDeliveryFragment;

import org.json.JSONObject;

public class AddNewAddressResponseListener implements Response.Listener<JSONObject>{

	AddNewDeliveryFragment fragment;
	int position = 0;
	
	public AddNewAddressResponseListener(AddNewDeliveryFragment mAddNewDeliveryFragment, int position) {
		fragment = mAddNewDeliveryFragment;
		this.position =position;
	}
	@Override
	public void onResponse(JSONObject response) {
	if(response != null){
		JSONObject obj = response;
		String addressId = obj.optString("addressID");
		fragment.successfullyAddedNewAddress(addressId,position);
	}
		
		
	}

	

}
