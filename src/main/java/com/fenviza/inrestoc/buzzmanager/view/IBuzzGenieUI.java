package com.fenviza.inrestoc.buzzmanager.view;

import android.view.View;

import com.fenviza.inrestoc.buzzmanager.controller.IBuzzWaiterController;

import java.util.ArrayList;

/**
 * Contract for a buzz screen that also lists tables. isRestaurant says which label the given text
 * is for.
 */
public interface IBuzzGenieUI {
	public void onCreate(View view);

	public void setSelectedRestaurant();

	public void setNetworkErrorMessage(String errorMessage);

	public void attachController(
			IBuzzWaiterController pIBuzzWaiterController);

	public void setSelectedRestaurantOrTableName(String selectedText,
			boolean isRestaurant);

	public void setTablesData(ArrayList<String> genieTableName);

	public void displayNotifiedMsg();

	public void handleBackPress();

}
