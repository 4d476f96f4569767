/*
 * Supplies the app's B2C configuration to a callback. It uses the copy cached on the application
 * object when that copy has restaurant names, and otherwise fetches it with a GET for the default
 * restaurant. A successful fetch parses the body, caches it on the application and then calls
 * onConfigReceived, so later calls skip the network. Failures become networkError or otherError
 * only while the callback still has a context.
 */
package com.fenviza.inrestoc.loginriblet;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONObject;

public class AppConfigInteractor {

    interface Callback extends BaseCallback {
        void onConfigReceived();
    }


    private Callback mCallback;
    private static String GET_CONFIG = "/admin/getb2cappconfig?restid=";

    AppConfigInteractor(Callback callback) {
        this.mCallback = callback;
    }

    public void getAppConfig() {
        FenviZaJSONParser.B2CconfigResults b2cCategoryResult = FenviZaApplication.getInstance().getB2cCategoryResult();
        // A cached result whose restNames is null counts as missing and triggers a new fetch.
        if (null != b2cCategoryResult && null != b2cCategoryResult.restNames) {
            mCallback.onConfigReceived();
        } else {
            getB2cAppConfig();
        }
    }


    private void getB2cAppConfig()
    {
        String url = FenviZaConstant.serverURL+GET_CONFIG+FenviZaConstant.DefaultRestaurantID;
        FenviZaJsonObjectRequest objectRequest = new FenviZaJsonObjectRequest(Request.Method.GET, url, null, new Response.Listener<JSONObject>() {
            @Override
            public void onResponse(JSONObject response) {
                FenviZaJSONParser.B2CconfigResults b2cCategoryResult = FenviZaJSONParser.parseB2CconfigResults(response.toString());
                // Caching comes before the callback, so a getAppConfig call made from
                // onConfigReceived finds the data.
                FenviZaApplication.getInstance().setB2CCategoryData(b2cCategoryResult);
                mCallback.onConfigReceived();
            }
        }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // With no context, the error is dropped without any callback.
                if(null != mCallback.getContext())
                {
                    // Shared connection test: a cause message containing "failed to connect" means
                    // networkError, anything else means otherError.
                    if(error.getCause()!=null && error.getCause().getMessage()!=null && error.getCause().getMessage().contains("failed to connect")) {
                        mCallback.networkError();
                    } else {
                        mCallback.otherError();
                    }
                }
            }
        });
        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(objectRequest);
    }

}
