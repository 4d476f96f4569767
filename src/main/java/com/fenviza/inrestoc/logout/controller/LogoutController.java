/*
 * Runs the sign-out sequence for HomeScreenActivity. handleLogout ends any Facebook session and
 * sends a GET to the server's logout endpoint. A successful reply reaches LogoutResponseListener,
 * which calls unregisterGcm, and that hands this controller to the activity's unregisterGCM.
 * displayLoginActivity wipes local state on a background thread. Back on the main thread it
 * dismisses the progress dialog, opens the login screen and finishes the activity. The two
 * feedback methods also close that dialog before showing a snackbar.
 */
package com.fenviza.inrestoc.logout.controller;

import android.os.AsyncTask;
import android.support.design.widget.Snackbar;

import com.android.volley.Request;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.menu.view.Billing;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.IntentTools;

import org.json.JSONObject;

public class LogoutController implements ILogoutController {

    /**
     * Every method here depends on this activity for network and database singletons, view
     * lookups, dialogs and finishing the screen.
     */
    private HomeScreenActivity mActivity;

    public LogoutController(HomeScreenActivity activity) {
        mActivity = activity;
    }

    @Override
    public void handleLogout() {
        // Facebook logout happens only when a token exists; a user who signed in another way skips
        // it and still gets the server logout.
        if (AccessToken.getCurrentAccessToken() != null) {
            LoginManager.getInstance().logOut();
        }

        // The GET carries an empty JSON object rather than null.
        JSONObject jsonRequest = new JSONObject();
        String url = FenviZaConstant.serverURL + "/client/logout";
        FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(Request.Method.GET, url, jsonRequest,
                new LogoutResponseListener(this), new LogoutErrorListener(this));
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(request);
    }

    @Override
    public void unregisterGcm() {
        mActivity.unregisterGCM(this);
    }

    @Override
    public void displayLoginActivity() {
        // doInBackground keeps the table drop/recreate and the preference writes off the main
        // thread. onPostExecute runs on the main thread, where the UI calls are made.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                // Tables are reset first. The code then clears the connect.sid entry, the cached
                // category and coupon JSON, the billing settings and the fetched flags, so the
                // next login starts from a fresh state.
                clearDBFields();
                FenviZaApplication.getInstance().setSharedPreferenceItem("connect.sid", null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.CATEGORY_JSON, null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.B2C_CATEGORY_JSON, null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.COUPON_RESPONSE, null);
                FenviZaApplication.getInstance().setSharedPreferenceItem("fbusername", null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.MDA_COST, null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE, null);
                FenviZaApplication.getInstance().setSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD, null);
                // Numeric and boolean settings are reset to 0 or false rather than removed, so
                // later reads see these defaults.
                FenviZaApplication.getInstance().setSharedPreferenceInt(Billing.MDA_APPLY_ON, 0);
                FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.MDA_CHECK, false);
                FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.DC_CHECK, false);
                FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.IS_BILLING_DETAILS_FETCHED, false);
                FenviZaApplication.getInstance().setSharedPreferenceBoolean(FenviZaConstant.IS_TABLE_LIST_FETCHED, false);
                FenviZaApplication.getInstance().setB2CCategoryData(null);
                FenviZaApplication.getInstance().setCategoryData(null);
                // Writes directly to a private preferences file named after the application class;
                // commit is synchronous, so the write finishes before the task returns.
                FenviZaApplication.getInstance().getSharedPreferences(FenviZaApplication.class.getSimpleName(), android.content.Context.MODE_PRIVATE).edit().putString("YOUR_API_KEY", "").commit();
                FenviZaApplication.getInstance().saveServerTime(0L);

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {

                // The dialog is dismissed before finish() so it is not left attached to a
                // finishing activity.
                mActivity.dismissLogoutProgressDialog();

                IntentTools.startLoginScreen(mActivity);
                mActivity.finish();
            }

        }.execute();
    }

    /**
     * Recreating right after dropping leaves the schema in place but with no rows.
     */
    private void clearDBFields() {
        DatabaseWrapper.getInstance(mActivity).dropTables();
        DatabaseWrapper.getInstance(mActivity).createTables();
    }

    /**
     * Used when the server cannot be reached: closes the progress dialog and shows a short
     * could_not_connect snackbar on the activity's content view.
     */
    @Override
    public void showNoInternetToast() {
        mActivity.dismissLogoutProgressDialog();
        Snackbar.make(mActivity.findViewById(android.R.id.content), R.string.could_not_connect, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Besides closing the progress dialog, this also shows a long logout-failure snackbar.
     */
    @Override
    public void dismissLogoutProgressDialog() {
        mActivity.dismissLogoutProgressDialog();
        Snackbar.make(mActivity.findViewById(android.R.id.content), "Error in logging out!", Snackbar.LENGTH_LONG).show();
    }
}
