/*
 * Turns a Volley failure into a message string and passes it to whichever target the constructor
 * received, either the controller or the genie UI. It then shows the same message as a toast in
 * the activity.
 */
package com.fenviza.inrestoc.buzzmanager.controller;

import android.app.Activity;
import android.widget.Toast;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.view.IBuzzGenieUI;

public class BuzzWaiterErrorListener implements Response.ErrorListener {

	private Activity mActivity;
	private IBuzzGenieUI iBuzzGenieUI;
	private BuzzWaiterController mController;
	

	public BuzzWaiterErrorListener(Activity activity,BuzzWaiterController waiterController) {
		this.mActivity = activity;
		this.mController = waiterController;
	}
	
	public BuzzWaiterErrorListener(Activity activity,IBuzzGenieUI iBuzzGenieUI) {
		this.mActivity = activity;
		this.iBuzzGenieUI = iBuzzGenieUI;
	}

	@Override
	public void onErrorResponse(VolleyError error) {

		// No-connection, timeout and auth failures use string resources. Anything else uses its
		// cause's message if there is a cause, and otherwise the generic ERROR ! text. For
		// example, a TimeoutError reaches the UI as the time_out_error string.
		if (error != null) {
			String errorMsg="ERROR !";
			if (error instanceof NoConnectionError){
				errorMsg = mActivity.getResources().getString(R.string.could_not_connect);
			} else if (error instanceof TimeoutError) {
				errorMsg = mActivity.getResources().getString(R.string.time_out_error);
			} else if (error instanceof AuthFailureError) {
				errorMsg = mActivity.getResources().getString(R.string.session_invalid_error);
			}  else if (error.getCause() != null) {
				
				errorMsg = error.getCause().getMessage();
			} 
			
			// Only one of these is non-null, depending on which constructor built the listener.
			if (mController != null)
				mController.setNetworkErrorMessage(errorMsg);
			if(iBuzzGenieUI != null){
				iBuzzGenieUI.setNetworkErrorMessage(errorMsg);
			}
			Toast.makeText(mActivity,errorMsg ,Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(mActivity, "ERROR !",
					Toast.LENGTH_SHORT).show();
		}

	}
}
