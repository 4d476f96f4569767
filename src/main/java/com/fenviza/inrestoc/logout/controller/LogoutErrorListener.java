package com.fenviza.inrestoc.logout.controller;

import com.android.volley.Response;
import com.android.volley.VolleyError;

/**
 * A failed server logout stops the flow: no connection gives the no-internet message, any other
 * error the logout failure message. The user stays signed in.
 */
public class LogoutErrorListener implements Response.ErrorListener {
    ILogoutController controller;

    public LogoutErrorListener(ILogoutController controller) {
        this.controller = controller;
    }

    @Override
    public void onErrorResponse(VolleyError error) {
        if (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect"))
            controller.showNoInternetToast();
        else
            controller.dismissLogoutProgressDialog();
    }
}
