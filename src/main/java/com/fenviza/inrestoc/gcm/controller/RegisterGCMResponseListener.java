/*
 * Volley success callback for the GCM registration request; on any JSON response it writes one
 * info log line and does nothing else.
 */
package com.fenviza.inrestoc.gcm.controller;

import android.app.Activity;
import android.util.Log;

import com.android.volley.Response;

import org.json.JSONObject;

public class RegisterGCMResponseListener implements Response.Listener<JSONObject> {

    Activity activity;

    public RegisterGCMResponseListener(Activity activity)
    {
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {
        Log.i("","RegisterGCMResponseListener : GCM Registered");

    }

}
