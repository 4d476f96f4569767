/*
 * Volley success callback for a login request. It copies the parsed customer profile into
 * customer_table on the database thread, then asks a HomeScreenActivity host to reload its values.
 * Server fields are written only when present, non-empty and not the literal text "null". The row
 * is inserted or updated where vPhoneNumber equals the normalized phone number.
 */
package com.fenviza.inrestoc.login.controller;

import android.app.Activity;
import android.content.ContentValues;

import com.android.volley.Response;
import com.facebook.AccessToken;
import com.fenviza.inrestoc.BuildConfig;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.database.DatabaseThread;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

import org.json.JSONObject;

public class LoginResponseListener implements Response.Listener<JSONObject>
{
    String username;
    Activity activity;

    public LoginResponseListener(String username,Activity activity)
    {
        this.username = username;
        this.activity = activity;
    }

    @Override
    public void onResponse(JSONObject response) {

        final FenviZaJSONParser.LoginResult loginResult = FenviZaJSONParser.parseLoginResponse(response);

        DatabaseThread.execute(new Runnable() {
            @Override
            public void run() {
                ContentValues cv = new ContentValues();
                String phno = loginResult.phno;

                // A bare ten-digit number gets BuildConfig.COUNTRY_CODE in front, so 9876543210 is
                // stored as the code followed by those digits. loginResult.phno must be non-null
                // here.
                if(loginResult.phno.length()==10)
                    phno=BuildConfig.COUNTRY_CODE+loginResult.phno;
                if(null != loginResult.name && !loginResult.name.isEmpty() &&!loginResult.name.equalsIgnoreCase("null"))
                    cv.put("vCustomerName",loginResult.name);
                if(null != phno && !phno.isEmpty() &&!phno.equalsIgnoreCase("null"))
                    cv.put("vPhoneNumber",phno);
                // Dates are boxed numbers, and 0 is treated like a missing value and not written.
                if(null != loginResult.bdate && loginResult.bdate!=0)
                    cv.put("iBirthdate",loginResult.bdate);
                if(null != loginResult.adate && loginResult.adate!=0)
                    cv.put("iAnniversary",loginResult.adate);
                if(null != loginResult._id && !loginResult._id.isEmpty() &&!loginResult._id.equalsIgnoreCase("null"))
                    cv.put("vID",loginResult._id);
                // A user name is put only when no Facebook access token is current; with a token,
                // cv carries no vUserName.
                if(null == AccessToken.getCurrentAccessToken()) {
                    if (null != username)
                        cv.put("vUserName", username);
                    else if (null != loginResult.mailid && !loginResult.mailid.isEmpty() && !loginResult.mailid.equalsIgnoreCase("null")) {
                        // Strips a leading restaurant unique ID from the mail id. For example, a
                        // prefix length of 6 turns "ABC123alice" into "alice".
                        loginResult.mailid = loginResult.mailid.substring(FenviZaConstant.RestaurantUniqueID.length());
                        cv.put("vUserName", loginResult.mailid);
                    }
                }

                DatabaseWrapper.getInstance(activity).insertOrUpdate("customer_table", cv, "vPhoneNumber = ?", new String[]{phno});
            }
        });
        // The database write is only queued at this point, so this reload is not ordered after it.
        if(activity!=null && activity instanceof HomeScreenActivity) {
            ((HomeScreenActivity) activity).setValuesFromDB();
        }
    }

}
