/*
 * Handles a failed locality request for SelectLocationController. It hides the progress bar, then
 * shows the could-not-connect text when the error's cause message contains "failed to connect",
 * and a generic error snackbar otherwise.
 */
package com.fenviza.inrestoc.ordertypeselector.controller;

import android.app.Activity;
import android.support.design.widget.Snackbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;

public class CityErrorListener implements Response.ErrorListener {

	Activity activity;
	private SelectLocationController mController;

	public CityErrorListener(Activity activity, SelectLocationController controller) {
		this.activity = activity;
		mController = controller;
	}

	@Override
	public void onErrorResponse(VolleyError error) {
		// The screen stops loading whatever the error.
		mController.view.dismissProgressbar();
		// Each null check short-circuits, so an error with no cause, or a cause with no message,
		// falls to the generic branch.
		if (activity != null && error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect"))
		{
			Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
		}
		else
		{
			Snackbar.make(activity.findViewById(android.R.id.content), "ERROR !", Snackbar.LENGTH_SHORT).show();
		}
	}
}
