/*
 * Handles a successful forgot-password request: it switches ForgotPasswordActivity to its
 * thank-you view, then passes null for the "connect.sid" shared-preference item.
 */
package com.fenviza.inrestoc.forgotpassword.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.forgotpassword.view.ForgotPasswordActivity;

import org.json.JSONObject;

public class ForgotPasswordResponseListener implements Response.Listener<JSONObject>{

    ForgotPasswordActivity activity;

    public ForgotPasswordResponseListener(ForgotPasswordActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        // The response body is not read; any successful reply counts as success.
        activity.displayThankYou();
        FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
    }
}
