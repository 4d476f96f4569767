/*
 * Volley error handler shared by menu-related requests. With an AddReservationController it only
 * delegates to that controller's no-internet toast. Otherwise it inspects the error cause. A
 * message containing "failed to connect" gives a could_not_connect snackbar. Any other error shows
 * a menu-fetch failure snackbar. If the menu progress bar is on screen, it also hides the spinner
 * and replaces the text with could_not_connect.
 */
package com.fenviza.inrestoc.menu.controller;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.addreservation.controller.AddReservationController;

public class MenuErrorListener implements Response.ErrorListener {

    AddReservationController addReservationController;
    Activity activity;

    public MenuErrorListener(Activity context) {
        this.activity = context;
    }

    public MenuErrorListener(Activity context, AddReservationController addReservationController) {
        this.activity = context;
        this.addReservationController = addReservationController;
    }


    @Override
    public void onErrorResponse(VolleyError e) {

        // The reservation flow takes precedence; no snackbar or progress bar change happens here.
        if (addReservationController != null) {
            addReservationController.showNoInternetToast();
            return;
        }
        // Each link is null-checked because getCause and getMessage can return null.
        if (activity != null && e.getCause() != null && e.getCause().getMessage() != null
                && e.getCause().getMessage().contains("failed to connect")) {
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
            return;
        }
        Snackbar.make(activity.findViewById(android.R.id.content),
                "Could not fetch menu !", Snackbar.LENGTH_SHORT).show();
        if(activity != null) {
            if (activity != null) {
                LinearLayout progress_bar = (LinearLayout) activity.findViewById(R.id.menu_progressBar);
                // The progress bar may be absent from the current layout; then only the snackbar
                // is shown.
                if (progress_bar != null) {
                    progress_bar.findViewById(R.id.menu_pb).setVisibility(View.GONE);
                    TextView text = (TextView) progress_bar.findViewById(R.id.menu_pb_txt);
                    text.setText(R.string.could_not_connect);
                }
            }
        }

    }
}
