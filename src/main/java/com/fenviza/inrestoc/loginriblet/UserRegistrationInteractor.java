/*
 * Sends the registration requests (code request, code verification and account creation) as JSON
 * requests through the app's network request manager, and writes customer rows to the local
 * database. Each request reports back only through the Callback given at construction, whose
 * getContext also supplies the Context for the network manager and database. All three error
 * handlers sort failures by the same tests: a cause message containing "failed to connect" is a
 * network error, HTTP 401 is treated as already registered, and anything else is a server or
 * registration error. Several paths also clear the stored session id.
 */
package com.fenviza.inrestoc.loginriblet;

import android.content.ContentValues;
import android.text.TextUtils;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.facebook.AccessToken;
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

public class UserRegistrationInteractor {
    private Callback mCallback;
    private static final String API_CREATE_ACCOUNT = "/client/register";
    private static final String API_GET_OTP = "/client/generateOTP";
    /**
     * networkError and getContext, called by the handlers below, are inherited through
     * BaseCallback.
     */
    interface Callback extends BaseCallback{
        void alreadyRegistered();

        void onRegistrationError();

        void otpServerError();

        void otpExpired(String clientMessage);

        void registerError();

        void onOtpReceived(String otp);

        void onAccountCreated();

        void onOtpRequested();

        void onOtpVerificationSuccess(String phoneNumber);

        void registerOtpReceiver();
    }

    UserRegistrationInteractor(Callback callback) {
        mCallback = callback;
    }

    /**
     * A JSONException while building the body is only printed, so the request still goes out with
     * whatever fields were added before it.
     */
    public void getAuthCodeFromServer(final String uname, final String phno) {

        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("name", uname);
            jsonobject.put("phonenumber", BuildConfig.COUNTRY_CODE + phno); // add country code
            jsonobject.put("country_code", BuildConfig.COUNTRY_CODE);
            jsonobject.put("rest_id", FenviZaConstant.DefaultRestaurantID);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = FenviZaConstant.serverURL + API_GET_OTP;

        FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(url, jsonobject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        FenviZaJSONParser.AuthResponse authResponse = FenviZaJSONParser.parseAuthResponse(response);
                        // Unless a Facebook token is present, the stored session id is cleared on
                        // every response, before the result is checked.
                        if(AccessToken.getCurrentAccessToken() == null)
                            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                        // Result code 1 registers the OTP receiver through the callback and moves
                        // to the verify screen; any other code both re-enables registration and
                        // reports an OTP server error.
                        if (authResponse.mResultCode == 1) {
                            registerOtpListener();
                            mCallback.onOtpRequested();
                        } else {
                            mCallback.onRegistrationError();
                            mCallback.otpServerError();
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // Registration is re-enabled before the failure is classified, so this happens for
                // network errors too.
                mCallback.onRegistrationError();
                // The test needs both the cause and its message to be non-null; a cause message
                // such as "failed to connect to host" is reported as a network error, and on that
                // path the session id is left untouched.
                if(error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect")) {
                    mCallback.networkError();
                } else {
                    // A 401 response maps to alreadyRegistered; anything else, including a missing
                    // network response, is logged and reported as an OTP server error.
                    if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        mCallback.alreadyRegistered();
                    } else {
                        Log.e("onErrorResponse", error.toString());
                        mCallback.otpServerError();
                    }
                    if(AccessToken.getCurrentAccessToken() == null)
                        FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);

                }
            }
        });

        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(request);
    }

    /**
     * The server gets the country-code-prefixed number, but the unprefixed phoneNumber is what is
     * passed to onOtpVerificationSuccess.
     */
    public void verifyOTP(String otp, final String phoneNumber) {

        JSONObject jsonobject = new JSONObject();
        try {
            jsonobject.put("otp", otp);
            jsonobject.put("rest_id", FenviZaConstant.DefaultRestaurantID);
            jsonobject.put("phonenumber", BuildConfig.COUNTRY_CODE + phoneNumber);
            jsonobject.put("country_code", BuildConfig.COUNTRY_CODE);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        String url = FenviZaConstant.serverURL + "/client/verifyOTP";

        FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(url, jsonobject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        if(AccessToken.getCurrentAccessToken() == null)
                            FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                        FenviZaJSONParser.AuthResponse authResponse = FenviZaJSONParser.parseAuthResponse(response);
                        // Code 1 reports success and code 0 reports expiry with the server's
                        // client message; any other code produces no callback.
                        if (authResponse.mResultCode == 1) {
                            mCallback.onOtpVerificationSuccess(phoneNumber);
                        } else if(authResponse.mResultCode == 0) {
                            mCallback.otpExpired(authResponse.mClientMessage);
                        }
                    }

                }, new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                if(error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect")) {
                    mCallback.networkError();
                } else {
                    // As in the code request, a 401 maps to alreadyRegistered and other failures
                    // to otpServerError.
                    if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        mCallback.alreadyRegistered();
                    } else {
                        Log.e("onErrorResponse", error.toString());
                        mCallback.otpServerError();
                    }
                    if(AccessToken.getCurrentAccessToken() == null)
                        FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);

                }
            }
        });

        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(request);
    }

    /**
     * The customer row, the trimmed username preference and the cleared password preference are
     * all written before the request is sent, so they remain even if registration fails.
     */
    public void registerAccount(String username, final String password, final String phno, final String cust_name) {

        if(!TextUtils.isEmpty(username))
            username = username.trim();
        storeCustomerDataToDB(username, cust_name, phno);

        JSONObject jsonobject = new JSONObject();

        FenviZaApplication.getInstance().setSharedPreferenceItem("username", username);
        FenviZaApplication.getInstance().setSharedPreferenceItem("password", null);


        try {
            // The server username is the restaurant's unique id followed by the trimmed username.
            jsonobject.put("username", FenviZaConstant.RestaurantUniqueID + username);
            jsonobject.put("password", password);
            jsonobject.put("phno", BuildConfig.COUNTRY_CODE + phno); // add country code
            jsonobject.put("country_code", BuildConfig.COUNTRY_CODE);
            jsonobject.put("customername", cust_name);


        } catch (JSONException e) {
            e.printStackTrace();
        }

        String createAccountUrl = FenviZaConstant.serverURL + API_CREATE_ACCOUNT;

        FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(createAccountUrl, jsonobject,
                new Response.Listener<JSONObject>() {
                    @Override
                    public void onResponse(JSONObject response) {
                        // Any successful response counts as account creation; its body is not
                        // read.
                        mCallback.onAccountCreated();
                    }

                }, new Response.ErrorListener() {
             @Override
            public void onErrorResponse(VolleyError error) {
                if(error.getCause() != null && error.getCause().getMessage() != null && error.getCause().getMessage().contains("failed to connect")) {
                    mCallback.networkError();
                } else {
                    if(error.networkResponse != null && error.networkResponse.statusCode == 401) {
                        mCallback.alreadyRegistered();
                    } else {
                        Log.e("onErrorResponse", error.toString());
                        mCallback.registerError();
                    }
                    // Unlike the OTP handlers, this clears the session id on every non-network
                    // failure, whether or not a Facebook token exists.
                    FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                }
            }
        });

        FenviZaNetworkReqManager.getInstance(mCallback.getContext()).sendRequest(request);

    }

    public void storeCustomerDataToDB(final String username, final String cust_name, final String phno) {

        // The row is built and written inside a Runnable given to DatabaseThread.execute, which is
        // why the parameters are final.
        DatabaseThread.execute(new Runnable() {
            @Override
            public void run() {


                ContentValues customerValue = new ContentValues();
                customerValue.put("vUserName", username);
                customerValue.put("vCustomerName", cust_name);


                String phoneNumber = phno;
                // Prefix the country code on bare 10-digit numbers
                if(phno.length() == 10)
                    phoneNumber = BuildConfig.COUNTRY_CODE + phno;
                customerValue.put("vPhoneNumber", phoneNumber);

                DatabaseWrapper.getInstance(mCallback.getContext()).insertorreplace("customer_table", phoneNumber, customerValue);
            }
        });

    }

    /**
     * Delegates to the callback; the presenter forwards it to the view's registerOtpReceiver.
     */
    public void registerOtpListener() {
        mCallback.registerOtpReceiver();
    }
}
