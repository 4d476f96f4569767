/*
 * Contract for the location screen's controller: fetching the locality list, turning it into city,
 * locality and outlet choices, mapping an outlet name to its id, and storing the amounts for a
 * picked locality and outlet.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

import com.fenviza.inrestoc.ordertypeselector.view.CityList;

import java.util.ArrayList;
import java.util.List;

public interface ISelectLocationController {
	public void onCreate();
	public void setData(ArrayList<CityList> cities);
	public void setNetworkErrorMessafe();
	public void getDataFromServer();
	public ArrayList<String> parseCities(List<CityList> cities);
	public ArrayList<String> parseLocalities(String city);
	public ArrayList<String> parseDeliveryOutlets(String city, String locality);
	public String getRestaurantId(String restName);
	public String getCityTitle();
	public void setCityTitle(String cityTitle);
	public boolean isServerDataFetched();
	public void setDataFetched(boolean val);
	public void checkForMDAAndDC(String locality, String restId);

}
