/*
 * Callbacks the buzz controller uses to update the buzz screen, plus attaching that controller to
 * it.
 */
package com.fenviza.inrestoc.buzzmanager.view;

import com.fenviza.inrestoc.buzzmanager.controller.IBuzzWaiterController;

public interface IBuzzWaiterUI 	{
	public void setSelectedRestaurant();
	public void setNetworkErrorMessage(String pErrMsg);
	public void attachController(
			IBuzzWaiterController pIBuzzWaiterController);
	public void displayResponseScreen();  
}
