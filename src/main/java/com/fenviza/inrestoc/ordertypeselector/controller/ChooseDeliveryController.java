/*
 * Loads the restaurant's configuration for the delivery-type screen. onCreate sends a JSON request
 * through the shared request manager; RestroConfigListener handles the reply, and this class
 * handles failures. setData refreshes the delivery-type details and hides the progress bar.
 * setNetworkErrorMessafe hides the bar and shows a could-not-connect snackbar.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

import android.support.design.widget.Snackbar;
import android.support.v4.app.FragmentActivity;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.menu.controller.RestroConfigListener;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.ordertypeselector.view.IChooseDeliveryUI;

public class ChooseDeliveryController implements IChooseDeliveryController {

	private FragmentActivity mActivity;
	IChooseDeliveryUI view ;
	public ChooseDeliveryController(FragmentActivity activity, IChooseDeliveryUI iChooseDeliveryUI) {
		mActivity = activity;
		this.view  = iChooseDeliveryUI;
	}

	@Override
	public void onCreate() {
		// The request is sent on every onCreate; nothing here keeps an earlier result.
		getRestroConfig();

	}

	public void getRestroConfig()
	{
		// The query always uses FenviZaConstant.RestaurantID, never a chosen outlet.
		String url = FenviZaConstant.serverURL + "/client/getRestroConfig?restId=" +FenviZaConstant.RestaurantID;
		// Null request body. This controller is handed to RestroConfigListener, and errors come back
		// to this class, which stops the progress bar.
		FenviZaJsonObjectRequest jsonObjectRequest = new FenviZaJsonObjectRequest(url, null, new RestroConfigListener(mActivity, this), new Response.ErrorListener() {
			@Override
			public void onErrorResponse(VolleyError error) {
				setNetworkErrorMessafe();
			}
		});
		FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(jsonObjectRequest);
	}

	@Override
	public void setNetworkErrorMessafe() {
		// The bar is hidden before the snackbar, so a failed request does not leave the screen
		// loading.
		view.dismissProgressbar();
		Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();

	}

	@Override
	public void setData() {
		view.updateDeliveryTypeDetails();
		view.dismissProgressbar();

	}
}
