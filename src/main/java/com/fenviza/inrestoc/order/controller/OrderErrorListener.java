/*
 * Handles failed order requests by showing a Snackbar on the activity's content view, then ending
 * the swipe-refresh spinner and asking the controller to dismiss its progress UI.
 */
package com.fenviza.inrestoc.order.controller;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;

public class OrderErrorListener implements Response.ErrorListener {

    private IOrdersController mController;
    Activity activity;

    public OrderErrorListener(Activity activity, IOrdersController controller) {
        this.activity = activity;
        mController = controller;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        // The connection message is shown only when the cause's message contains "failed to
        // connect"; any other error, including one with no cause, gets the generic text.
        if (activity != null && error.getCause() != null && error.getCause().getMessage() != null
                && error.getCause().getMessage().contains("failed to connect")) {
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
        } else if (activity != null) {
            Snackbar.make(activity.findViewById(android.R.id.content), "ERROR !", Snackbar.LENGTH_SHORT).show();
        }

        // With no activity, nothing is shown and the controller's progress is left as it is.
        if (activity != null) {
            SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) activity.findViewById(R.id.order_swipe_refresh_layout);
            refreshLayout.setRefreshing(false);
            mController.dismissProgress();
        }
    }
}
