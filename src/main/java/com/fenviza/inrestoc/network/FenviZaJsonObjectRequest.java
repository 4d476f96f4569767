package com.fenviza.inrestoc.network;

import android.content.Context;
import android.content.SharedPreferences;

import com.android.volley.AuthFailureError;
import com.android.volley.DefaultRetryPolicy;
import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.RetryPolicy;
import com.android.volley.toolbox.JsonObjectRequest;
import com.fenviza.inrestoc.FenviZaApplication;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * JSON object request that sends the session cookie and gcm_id headers, never uses the cache, and
 * uses a fixed retry policy, like FenviZaJsonArrayRequest.
 */
public class FenviZaJsonObjectRequest extends JsonObjectRequest {

    /**
     * The method is used as given; the body, when not null, is sent as JSON.
     */
    public FenviZaJsonObjectRequest(int method, String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(method, url, jsonRequest, listener, errorListener);
        setShouldCache(false);
    }

    /**
     * GET when jsonRequest is null, otherwise POST with jsonRequest as the body.
     */
    public FenviZaJsonObjectRequest(String url, JSONObject jsonRequest, Response.Listener<JSONObject> listener, Response.ErrorListener errorListener) {
        super(jsonRequest == null ? Method.GET : Method.POST, url, jsonRequest, listener, errorListener);
        setShouldCache(false);
    }

    @Override
    public Map<String, String> getHeaders() throws AuthFailureError {
        Map<String, String> headers = new HashMap<>();
        headers.put("User-Agent", "fenvizaAgent");
        //get cookie from sharedPreference
        String sessionId = FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid");
        headers.put("Cookie", sessionId);
        //get token from sharedPreference
        SharedPreferences sp = FenviZaApplication.getInstance().getSharedPreferences(FenviZaApplication.class.getSimpleName(), Context.MODE_PRIVATE);
        headers.put("gcm_id", sp.getString("YOUR_API_KEY", ""));

        return headers;
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {
        // store the session cookie from the first response
        if (FenviZaApplication.getInstance().getSharedPreferenceItem("connect.sid") == null) {
            String cookie = response.headers.get("Set-Cookie");
            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", cookie);
        }
        return super.parseNetworkResponse(response);
    }

    // always replaces the given policy with a fixed one
    @Override
    public Request<?> setRetryPolicy(RetryPolicy retryPolicy) {
        // initial timeout of 0 ms, 1 retry, backoff multiplier 1.0, as FenviZaJsonArrayRequest.
        retryPolicy = new DefaultRetryPolicy(0, 1, 1.0f);
        return super.setRetryPolicy(retryPolicy);
    }
}
