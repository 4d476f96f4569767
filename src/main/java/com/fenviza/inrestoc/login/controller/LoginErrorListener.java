/*
 * Volley error callback for the login request. While its activity is non-null, it explains the
 * failure in a short Snackbar on the activity's content view.
 */
package com.fenviza.inrestoc.login.controller;

import android.app.Activity;
import android.support.design.widget.Snackbar;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;

public class LoginErrorListener implements Response.ErrorListener
{
    Activity activity;
    public LoginErrorListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if(null != activity)
        {
            // Only a cause whose message contains "failed to connect" counts as a connection
            // problem. Every other error is logged and reported as an invalid login.
            if(error.getCause()!=null && error.getCause().getMessage()!=null && error.getCause().getMessage().contains("failed to connect"))
                Snackbar.make(activity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
            else{
                Log.e("onErrorResponse",error.toString());
                Snackbar.make(activity.findViewById(android.R.id.content), R.string.invalid_login, Snackbar.LENGTH_SHORT).show();
           }
        }
    }
}
