/*
 * Contract between the buzz screens, their network listeners and BuzzWaiterController: the UI
 * triggers loads and sends, and listeners report results back through the notify and message
 * methods.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import java.util.ArrayList;

public interface IBuzzWaiterController {

	void onCreate();
	
	void getDataFromServer();
	
	void sendBuzzDataToServer(String description,String tableName);
	
	void notifyTableDataFromServer(ArrayList<String> tableList);
	
	void displayThankyouMsg();
	
	void setNetworkErrorMessafe();
	
	void setNetworkErrorMessage(String msg);
	
}
