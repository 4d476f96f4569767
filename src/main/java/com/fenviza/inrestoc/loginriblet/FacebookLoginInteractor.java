/*
 * Exchanges a Facebook access token for a server login by sending a GET with the token and
 * restaurant unique ID, then reports to a callback. A parsed status of 1 hands the Facebook data
 * to fbLoginSuccess. Any other status, or a transport error, logs out of an active Facebook SDK
 * session and clears the "connect.sid" preference before the failure callback. For transport
 * errors, that clearing happens only when the callback has a context.
 */
package com.fenviza.inrestoc.loginriblet;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONObject;

public class FacebookLoginInteractor {


    interface Callback extends BaseCallback {
        void fbLoginSuccess(FenviZaJSONParser.FacebookData facebookData);
        void onFacebookLoginFailed();
    }

    private String GET_FACEBOOK_LOGIN_INFO = "/client/login/facebook?";
    private Callback mCallback;


    public FacebookLoginInteractor(Callback callback) {
        this.mCallback = callback;
    }

    public void onFacebookLogin(String fbAccessToken) {
        String url = FenviZaConstant.serverURL + GET_FACEBOOK_LOGIN_INFO + "access_token=" + fbAccessToken +
                "&restUniqueId=" + FenviZaConstant.RestaurantUniqueID;
        // Only spaces are escaped, as %20; other characters in the token or ID go into the query
        // unchanged.
        url = url.replaceAll(" ", "%20");
        FenviZaJsonObjectRequest objectRequest = new FenviZaJsonObjectRequest(Request.Method.GET, url, null,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        FenviZaJSONParser.FacebookData facebookData = FenviZaJSONParser.parseFacebookData(response.toString());
                        // Status is read from the body, so a response that arrives successfully
                        // but carries another status still counts as a failed login.
                        if (facebookData.status == 1) {
                            mCallback.fbLoginSuccess(facebookData);
                        } else {
                            if (null != AccessToken.getCurrentAccessToken()) {
                                LoginManager.getInstance().logOut();
                            }
                            // Cleared before onFacebookLoginFailed, so the callback sees no stored
                            // session value.
                            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                            mCallback.onFacebookLoginFailed();
                        }
                    }
                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // The Facebook logout comes before the context check, so it runs even when no
                // error callback is delivered.
                if (null != AccessToken.getCurrentAccessToken()) {
                    LoginManager.getInstance().logOut();
                }
                if (null != mCallback.getContext()) {
                    if (error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect")) {
                        mCallback.networkError();
                    } else {
                        mCallback.otherError();
                    }
                    FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                }

            }
        });
        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(objectRequest);
    }

}
