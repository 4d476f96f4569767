/*
 * Receives the locality array for SelectLocationController. When the network is available, it
 * parses the array into CityList entries, passes them to setData and marks the data as fetched.
 * With no network, it reports a network error instead.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

import android.app.Activity;

import com.android.volley.Response;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.ordertypeselector.view.CityList;
import com.payu.magicretry.Helpers.Util;

import java.util.ArrayList;

import org.json.JSONArray;

public class CityResponseListener implements Response.Listener<JSONArray>{
	Activity activity;
	ArrayList<CityList> cities = new ArrayList<CityList>();
	ISelectLocationController controller;
	public CityResponseListener(Activity activity, ISelectLocationController mSelectLocationController) {
		this.activity = activity;
		this.controller = mSelectLocationController;
	}

	@Override
	public void onResponse(JSONArray response) {
		if(Util.isNetworkAvailable(activity))
		{
			// A null array changes nothing: there is no data, no fetched flag and no error
			// message.
			if (response != null)
			{
				cities = FenviZaJSONParser.parseCityList(response);
				controller.setData(cities);
				controller.setDataFetched(true);
			}

		}
		else
		{
			controller.setNetworkErrorMessafe();
		}

	}

}
