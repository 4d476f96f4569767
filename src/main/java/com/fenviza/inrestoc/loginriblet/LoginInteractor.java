/*
 * Performs username and password login. It stores the entered username, sends the credentials as a
 * JSON body to the server's /client path and routes the reply to the callback. A parsed reply is
 * written into customer_table on the database thread while onLoginSuccess is reported at once. A
 * failure clears the "connect.sid" preference and reports onErrorReceived, followed by either
 * networkError or invalidLogin. The request manager and the database wrapper are both obtained
 * from the callback's context.
 */
package com.fenviza.inrestoc.loginriblet;

import android.content.ContentValues;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.BuildConfig;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginInteractor
{
    interface Callback extends BaseCallback {
        void invalidLogin();
        void onErrorReceived();
        void onLoginSuccess();
    }

    private Callback mCallback;

    LoginInteractor(Callback callback) {
        this.mCallback = callback;
    }

    public void handleLogin(final String username, final String password) {
        // The typed username is remembered and the "password" preference is set to null before the
        // request goes out, whatever its result.
        FenviZaApplication.getInstance().setSharedPreferenceItem("username", username);
        FenviZaApplication.getInstance().setSharedPreferenceItem("password", null);
        JSONObject credentials = new JSONObject();
        try {
            // The server username is the restaurant unique ID prefixed to the typed name, so
            // prefix "R1" and "alice" send "R1alice". onServerResponse strips the same prefix
            // length from a returned mail id.
            credentials.put("username", FenviZaConstant.RestaurantUniqueID + username);
            credentials.put("password", password);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        String url = FenviZaConstant.serverURL + "/client";

        FenviZaJsonObjectRequest objectRequest = new FenviZaJsonObjectRequest(url, credentials,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        FenviZaJSONParser.LoginResult loginResult = FenviZaJSONParser.parseLoginResponse(response);
                        onServerResponse(loginResult, username);
                    }
                },
                new Response.ErrorListener() {
                    @Override
                    public void onErrorResponse(VolleyError error) {
                        onError(error);
                    }
                });

        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(objectRequest);

    }

    private void onError(VolleyError error) {
        // With no context, nothing is reported and "connect.sid" is kept.
        if (mCallback.getContext() != null) {
            // onErrorReceived always comes first, then exactly one of networkError or
            // invalidLogin.
            mCallback.onErrorReceived();

            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
            if (null != error.getCause() && null != error.getCause().getMessage()
                    && error.getCause().getMessage().contains("failed to connect")) {
                mCallback.networkError();
            } else
            {
                Log.e("onErrorResponse", error.toString());
                mCallback.invalidLogin();
            }
        }
    }

    private void onServerResponse(final FenviZaJSONParser.LoginResult loginResult, final String username) {
        DatabaseThread.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                String phno = loginResult.phno;

                // Ten digits get BuildConfig.COUNTRY_CODE in front before the number is stored and
                // used as the row key; loginResult.phno must be non-null here.
                if (loginResult.phno.length() == 10)
                    phno = BuildConfig.COUNTRY_CODE + loginResult.phno;
                if (null != loginResult.name && !loginResult.name.isEmpty() && !loginResult.name.equalsIgnoreCase("null"))
                    cv.put("vCustomerName", loginResult.name);
                // The server can send the literal text "null", which is treated like an absent
                // value and not written.
                if (null != phno && !phno.isEmpty() && !phno.equalsIgnoreCase("null"))
                    cv.put("vPhoneNumber", phno);
                if (null != loginResult.bdate && loginResult.bdate != 0)
                    cv.put("iBirthdate", loginResult.bdate);
                if (null != loginResult.adate && loginResult.adate != 0)
                    cv.put("iAnniversary", loginResult.adate);
                if (null != loginResult._id && !loginResult._id.isEmpty() && !loginResult._id.equalsIgnoreCase("null"))
                    cv.put("vID", loginResult._id);
                 // Unlike LoginResponseListener, the user name is written whether or not a
                 // Facebook token is current.
                 if (null != username)
                        cv.put("vUserName", username);
                    else if (null != loginResult.mailid && !loginResult.mailid.isEmpty() && !loginResult.mailid.equalsIgnoreCase("null")) {
                        // Removes a prefix as long as the restaurant unique ID, so "R1alice" with
                        // prefix "R1" becomes "alice".
                        loginResult.mailid = loginResult.mailid.substring(FenviZaConstant.RestaurantUniqueID.length());
                        cv.put("vUserName", loginResult.mailid);
                    }

                // The row is matched on the normalized number through "vPhoneNumber = ?", and the
                // context is read when the task runs on the database thread.
                DatabaseWrapper.getInstance(mCallback.getContext()).insertOrUpdate("customer_table", cv, "vPhoneNumber = ?", new String[]{phno});
            }
        });

        // Success is reported as soon as the write is queued, without waiting for the database
        // task to run.
        onSuccess();
    }

    private void onSuccess() {
        mCallback.onLoginSuccess();
    }
}
