/*
 * Contract that ChooseDeliveryController fulfils: start loading, then report either success or a
 * network error.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

public interface IChooseDeliveryController {

	public void onCreate();
	public void setData();
	public void setNetworkErrorMessafe();
}
