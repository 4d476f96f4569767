/*
 * Drives two staff-call screens: one built with an IBuzzWaiterUI and one with an IBuzzGenieUI, and
 * only the interface passed to the constructor is non-null. onCreate loads the customer's phone,
 * name and email from customer_table on the database thread, and sendBuzzDataToServer later puts
 * them into the JSON it posts, so they are still null if a buzz is sent before that load finishes.
 * getDataFromServer fetches the restaurant's table list. The response and error listeners report
 * back through notifyTableDataFromServer, displayThankyouMsg and setNetworkErrorMessage.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import android.database.Cursor;
import android.database.SQLException;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.view.IBuzzGenieUI;
import com.fenviza.inrestoc.buzzmanager.view.IBuzzWaiterUI;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class BuzzWaiterController implements IBuzzWaiterController {

	private FragmentActivity mActivity;
	private IBuzzWaiterUI miBuzzWaiterUI;
	private IBuzzGenieUI miBuzzGenieUI;

	/**
	 * Written from the database thread by setValuesFromDB and read when a buzz is sent; they stay
	 * null if customer_table has no row.
	 */
	private String mPhoneNumber,username,email;
	
	private static String API_GET_ALL_TABLES="/admin/alltablesforb2c";

	public BuzzWaiterController(FragmentActivity mActivity,
			IBuzzWaiterUI iBuzzWaiterUI) {
		this.mActivity = mActivity;
		this.miBuzzWaiterUI = iBuzzWaiterUI;
	}
	
	public BuzzWaiterController(FragmentActivity mActivity,
			IBuzzGenieUI iBuzzGenieUI) {
		this.mActivity = mActivity;
		this.miBuzzGenieUI = iBuzzGenieUI;
	}

	@Override
	public void onCreate() {
		setValuesFromDB();
	}

	/**
	 * Only the first row of customer_table is read, and each column index is looked up by name.
	 */
	private void setValuesFromDB() {
		DatabaseThread.execute(new Runnable() {
			Cursor c;

			@Override
			public void run() {
				try {
					c = DatabaseWrapper.getInstance(mActivity).query(
							"customer_table", null, null, null,
							null);
					if (c != null && c.moveToFirst()) {
						mPhoneNumber = c
								.getString(c
										.getColumnIndex("vPhoneNumber"));
						username = c
								.getString(c
										.getColumnIndex("vCustomerName"));
						email = c
								.getString(c
										.getColumnIndex("vUserName"));
					}
				} catch (SQLException e) {
					e.printStackTrace();
				} finally {
					// The cursor is closed in finally so it is released even when the query throws
					// an SQLException.
					if (c != null) {
						c.close();
					}
				}
			}
		});
	}
	
	@Override
	public void setNetworkErrorMessafe() {
		Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT).show();
	}

	/**
	 * Expects the controller built with IBuzzGenieUI: the offline branch calls miBuzzGenieUI with
	 * no null check, and the error listener is given that same reference.
	 */
	@Override
	public void getDataFromServer() {
		// The fetched flag is cleared before every attempt, including offline ones, so it reads
		// false while a fetch is pending or after it fails.
		FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.IS_TABLE_LIST_FETCHED, false);
		if(Utils.isInternetAvailable(mActivity)){
			String url = FenviZaConstant.serverURL + API_GET_ALL_TABLES + "?restoUqId=" + FenviZaConstant.RestaurantID;
			FenviZaJsonArrayRequest request = new FenviZaJsonArrayRequest(url,null,
					new TableResponseListener(this), new BuzzWaiterErrorListener(mActivity, miBuzzGenieUI));
			FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(request);
		}
		else{
			Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT).show();
			miBuzzGenieUI.setNetworkErrorMessage(mActivity.getResources().getString(R.string.could_not_connect));
		}
	}

	@Override
	public void sendBuzzDataToServer(String description, String tableName) {
		if(Utils.isInternetAvailable(mActivity)){
			String url = FenviZaConstant.serverURL + "/admin/buzzwaiter_new";

			// Fields sent are phone, name and email from the database load, src fixed at 1, the
			// restaurant id and the free-text comment.
			JSONObject obj = new JSONObject();
			try {
				obj.put("phoneno", mPhoneNumber);
				obj.put("name", username);
				obj.put("email", email);
				obj.put("src", 1);
				obj.put("restId",
						FenviZaConstant.RestaurantID);
				obj.put("comment", description);
				FenviZaJSONParser.B2CconfigResults configResults = FenviZaApplication
						.getInstance().getB2cCategoryResult();
				// The literal table name NA selects the mngNums list; any other name is sent as
				// tablename and selects genieMngNums. Either way placeSpinner is the index, so it
				// must be in range for the chosen list.
				if (tableName.equals("NA")) {
					if (configResults != null && configResults.mngNums != null) {
						obj.put(
								"b2cappmgrnums",
								configResults.mngNums
										.get(FenviZaApplication.placeSpinner));
					}
				} else {
					obj.put("tablename", tableName);
					if (configResults != null && configResults.genieMngNums != null) {
						obj.put(
								"b2cappmgrnums",
								configResults.genieMngNums
										.get(FenviZaApplication.placeSpinner));
					}
				}
			} catch (JSONException e) {
				// A failed put is only logged, and the request still goes out with whatever fields
				// were set before it.
				e.printStackTrace();
			}
			// On success the controller's displayThankyouMsg runs; on failure its
			// setNetworkErrorMessage runs.
			FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(
					url, obj, new BuzzWaiterResponseListener(mActivity, this),
					new BuzzWaiterErrorListener(mActivity, this));
			FenviZaNetworkReqManager.getInstance(mActivity)
					.sendRequest(request);
		}else{
			Toast.makeText(mActivity,R.string.could_not_connect, Toast.LENGTH_SHORT).show();
		}
	}

	@Override
	public void displayThankyouMsg() {
		// Both UI references are checked because only the one given to the constructor is set.
		if(miBuzzWaiterUI != null)
			miBuzzWaiterUI.displayResponseScreen();
		if(miBuzzGenieUI != null)
			miBuzzGenieUI.displayNotifiedMsg();
	}

	@Override
	public void notifyTableDataFromServer(ArrayList<String> tableList) {
		// Only the genie UI receives table data, and it is called without a null check.
		miBuzzGenieUI.setTablesData(tableList);
	}

	@Override
	public void setNetworkErrorMessage(String msg) {
		if(miBuzzWaiterUI != null)
			miBuzzWaiterUI.setNetworkErrorMessage(msg);
		if(miBuzzGenieUI != null)
			miBuzzGenieUI.setNetworkErrorMessage(msg);
	}

}
