/*
 * Volley error callback for address requests that shows a toast in the fragment's activity. It
 * uses the connection message when the underlying cause mentions a failed connection.
 */
package com.fenviza.inrestoc.addnewdeliveryaddress.controller;

import android.widget.Toast;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.AddNewDeliveryFragment;

public class AddNewDeliveryAddressErrorListener implements Response.ErrorListener {
	private AddNewDeliveryFragment mFragment;

	public AddNewDeliveryAddressErrorListener(AddNewDeliveryFragment fragment) {
		mFragment= fragment;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// Matches only the substring failed to connect in the cause message; every other error,
		// including one with no cause, gets the generic text.
		if (mFragment!= null && error.getCause() != null && 
				error.getCause().getMessage() != null &&
				error.getCause().getMessage().contains("failed to connect")){
			Toast.makeText(mFragment.getActivity(), mFragment.getActivity().getResources().getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mFragment.getActivity(),"ERROR !",Toast.LENGTH_SHORT).show();
		}
	}
}
