/*
 * Volley error callback for the GCM registration request. While its activity is non-null, it shows
 * a short Snackbar on the activity's content view and then clears the "connect.sid" shared
 * preference.
 */
package com.fenviza.inrestoc.gcm.controller;

import android.app.Activity;
import android.support.design.widget.Snackbar;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;

public class RegisterGCMErrorListener implements Response.ErrorListener
{
    Activity activity;
    public RegisterGCMErrorListener(Activity activity)
    {
        this.activity = activity;
    }
    @Override
    public void onErrorResponse(VolleyError error) {
        if(null != activity)
        {
            // A cause message containing "failed to connect" counts as a connection problem and
            // gets the could-not-connect text. Any other failure, including one with no cause,
            // shows a fixed registration message.
            if(error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect"))
                Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
            else
                Snackbar.make(activity.findViewById(android.R.id.content), "GCM not registered", Snackbar.LENGTH_SHORT).show();
            // This runs after either Snackbar, so every failure that has a live activity drops
            // "connect.sid".
            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid",null);
        }
    }
}
