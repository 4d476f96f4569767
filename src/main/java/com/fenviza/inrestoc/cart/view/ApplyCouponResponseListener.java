/*
 * Volley success callback for a coupon request. It parses the JSON reply into a Coupon and passes
 * it back to the cart fragment, together with the multiple-offers flag given at construction.
 */
package com.fenviza.inrestoc.cart.view;

import com.android.volley.Response;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.fragments.MenuCartFragment;

import org.json.JSONObject;

public class ApplyCouponResponseListener implements Response.Listener<JSONObject> {

	private MenuCartFragment mFragment;
	/**
	 * Passed through to couponApplied unchanged.
	 */
	private boolean forMultipleOffers;
	
	public ApplyCouponResponseListener(MenuCartFragment fragment, boolean forMultipleOffers) {
		mFragment = fragment;
		this.forMultipleOffers = forMultipleOffers;
	}
	
	@Override
	public void onResponse(JSONObject response) {
		Coupon coupon = FenviZaJSONParser.parseCouponData(response);
		mFragment.couponApplied(coupon, forMultipleOffers);
	}

}
