/*
 * Volley success callback for the logout request: it ignores the response body and asks the
 * controller to unregister GCM.
 */
package com.fenviza.inrestoc.logout.controller;

import com.android.volley.Response;

import org.json.JSONObject;

public class LogoutResponseListener implements Response.Listener<JSONObject> {
    ILogoutController controller;

    public LogoutResponseListener(ILogoutController controller) {
        this.controller = controller;
    }

    @Override
    public void onResponse(JSONObject response) {
        controller.unregisterGcm();
    }
}
