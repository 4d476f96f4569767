/*
 * Handles a failed forgot-password request for ForgotPasswordActivity. It passes null for the
 * "connect.sid" shared-preference item, shows a Snackbar whose text depends on the error's cause,
 * then calls the activity's handleError so its submit button is enabled again.
 */
package com.fenviza.inrestoc.forgotpassword.controller;

import android.support.design.widget.Snackbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.forgotpassword.view.ForgotPasswordActivity;

public class ForgotPasswordErrorListener implements Response.ErrorListener {
    /**
     * Held so the listener can show Snackbars in the activity's content view and hand control back
     * through handleError.
     */
    ForgotPasswordActivity activity;


    public ForgotPasswordErrorListener(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // Done before either branch, so every error outcome passes null for this session item.
        FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);

        // Only an error whose cause message contains "failed to connect" counts as a connection
        // failure; any other error, including one with no cause or no cause message, takes the
        // else branch.
        if(activity != null && volleyError.getCause() != null && volleyError.getCause().getMessage() != null
                && volleyError.getCause().getMessage().contains("failed to connect")) {
            Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect,
                    Snackbar.LENGTH_SHORT).show();
            activity.handleError();
        }
        else {
            Snackbar.make(activity.findViewById(android.R.id.content), "Email ID doesnt exist.",
                Snackbar.LENGTH_SHORT).show();
            activity.handleError();
        }

    }
}
