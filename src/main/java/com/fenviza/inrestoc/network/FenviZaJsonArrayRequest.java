/*
 * Builds Volley JSON array requests with response caching turned off. Each request sends a fixed
 * User-Agent, the stored "connect.sid" value as the Cookie header, and a stored preference value
 * as "gcm_id". When no session value is stored yet, the first response's Set-Cookie header is
 * saved so later requests send it. Any retry policy set on the request is swapped for a fixed one.
 */
package com.fenviza.inrestoc.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonArrayRequest;
import com.fenviza.inrestoc.FenviZaApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;

public class FenviZaJsonArrayRequest extends JsonArrayRequest {

    final int requestFlag;

    /**
     * Both constructors call the url-and-listeners super constructor, which Volley sends as a GET,
     * and turn off caching so every call reaches the network.
     */
    public FenviZaJsonArrayRequest(int method, String url, JSONArray jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        requestFlag = 0;
        setShouldCache(false);
    }

    public FenviZaJsonArrayRequest(String url, JSONArray jsonRequest, Response.Listener<JSONArray> listener, Response.ErrorListener errorListener) {
        super(url, listener, errorListener);
        requestFlag = 0;
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "fenvizaAgent");
        //get cookie from sharedPreference
        String sessionId = FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid");
        // The Cookie header carries exactly what parseNetworkResponse stored from an earlier
        // Set-Cookie header.
        headers.put("Cookie", sessionId);
        //get token from sharedPreference
        SharedPreferences sp = FenviZaApplication.getInstance().getSharedPreferences(FenviZaApplication.class.getSimpleName(),Context.MODE_PRIVATE);
        // Read from the preferences file named after FenviZaApplication; an empty string is sent
        // when the key is absent.
        headers.put("gcm_id", sp.getString("YOUR_API_KEY", ""));

        return headers;
    }


    @Override
    protected Response<JSONArray> parseNetworkResponse(NetworkResponse response) {

        Response<JSONArray> resp;
        // store the session cookie from the first response
        if(FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid") == null){
            // The raw Set-Cookie value is stored as it arrives and is sent back unchanged as the
            // Cookie header. Parsing of the body is the same on both branches.
            String cookie = response.headers.get("Set-Cookie");
            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", cookie);
            resp = super.parseNetworkResponse(response);
        }
        else{
            resp = super.parseNetworkResponse(response);
        }

       return resp;
    }

    // always replaces the given policy with a fixed one
    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // Uses a 0 ms initial timeout, at most 1 retry, and a backoff multiplier of 1.0, so a
        // retry keeps the same timeout.
        retryPolicy = new DefaultRetryPolicy(0, 1, 1.0f);
        return super.setRetryPolicy(retryPolicy);
    }
}
