/*
 * Reports a failed reviews request to the user with a short Snackbar on the activity's content
 * view.
 */
package com.fenviza.inrestoc.reviews.controller;

import android.app.Activity;
import android.support.design.widget.Snackbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;

public class ReviewsErrorListener implements Response.ErrorListener {
    Activity activity;

    public ReviewsErrorListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {

        if (activity != null) {
            // Each part of the check guards the next against null. A cause whose message contains
            // "failed to connect" gets the could_not_connect string resource; any other error gets
            // the literal text ERROR !.
            if (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect")) {

                Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT)
                        .show();
            } else {
                Snackbar.make(activity.findViewById(android.R.id.content), "ERROR !", Snackbar.LENGTH_SHORT)
                        .show();

            }
        } else {

            Snackbar.make(activity.findViewById(android.R.id.content), "ERROR !", Snackbar.LENGTH_SHORT)
                    .show();
        }


    }
}
