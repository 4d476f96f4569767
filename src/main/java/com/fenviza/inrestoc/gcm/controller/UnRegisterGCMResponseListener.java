/*
 * Volley success callback for the GCM unregister request: it logs the result, then asks the logout
 * controller given to the constructor to show the login screen, so that navigation waits for the
 * server's reply.
 */
package com.fenviza.inrestoc.gcm.controller;

import android.util.Log;

import com.android.volley.Response;
import com.fenviza.inrestoc.logout.controller.ILogoutController;

import org.json.JSONObject;

public class UnRegisterGCMResponseListener implements Response.Listener<JSONObject> {

    private ILogoutController mController;

    public UnRegisterGCMResponseListener(ILogoutController iLogoutController) {
        this.mController = iLogoutController;
    }

    @Override
    public void onResponse(JSONObject response) {

        Log.i("","RegisterGCMResponseListener : GCM Unregistered");
        // The controller must be non-null by this point.
        mController.displayLoginActivity();

    }

}
