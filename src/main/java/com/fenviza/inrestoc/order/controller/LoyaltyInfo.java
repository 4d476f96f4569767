/*
 * Holds the restaurant's loyalty settings as a lazily built singleton, along with the current
 * customer's point balance. The constructor parses a JSON string saved in shared preferences under
 * "loyaltyInfo". When its status flag is on, it reads the customer's phone from the local
 * customer_table on a worker thread, then sends a GET request whose response sets earnedPoints and
 * mInitSuccess. Until that response succeeds, getStatus reports false and showPopup only hides any
 * open popup. getRedeemablePoints combines the parsed redeem cap with the fetched balance.
 */
package com.fenviza.inrestoc.order.controller;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;

import org.json.JSONException;
import org.json.JSONObject;

public class LoyaltyInfo {

    /**
     * Taken from FenviZaApplication.getInstance() and used for the database and request-queue
     * lookups in the background fetch.
     */
    private final Context context;

    private static LoyaltyInfo sInstance;

    private static final String API_GET_LOYALTY_POINTS = "/client/getUserLoyalty?restId=";

    private boolean status;
    private int type;
    private int earnPoints;
    private int minAmt;
    private int expireTime;
    private String maxRedeem;
    private boolean earnCond;
    private boolean redeemCond;
    private int couponClubbed;
    /**
     * Both are parsed from the JSON text held in maxRedeem; they stay null when that text is not a
     * JSON object, which getRedeemablePoints treats as no cap.
     */
    private String redeemConditionMode;
    private String redeemValue;
    /**
     * Set true only by a successful points response and false by a failed one; it gates getStatus
     * and showPopup.
     */
    private boolean mInitSuccess;
    /**
     * Balance from the response's "points" field, 0 when that field is absent; stays 0 until a
     * response arrives.
     */
    private int earnedPoints;

    private LoyaltyInfo() {
        context = FenviZaApplication.getInstance();
        // Null when nothing has been saved, which leaves every field at its default, so status
        // stays false and no fetch starts.
        String loyaltyInfoStr = FenviZaApplication.getInstance().getSharedPreferenceItem("loyaltyInfo");

        if (loyaltyInfoStr != null) {
            try {

                JSONObject loyaltyInfo = new JSONObject(loyaltyInfoStr);
                // The opt getters return false, 0 or "" for missing keys instead of throwing, so a
                // partial settings object still fills the fields it has.
                status = loyaltyInfo.optBoolean("status");
                type = loyaltyInfo.optInt("type");
                earnPoints = loyaltyInfo.optInt("earnPoints");
                minAmt = loyaltyInfo.optInt("minAmt");
                expireTime = loyaltyInfo.optInt("expireTime");
                maxRedeem = loyaltyInfo.optString("maxRedeem");
                earnCond = loyaltyInfo.optBoolean("earnCond");
                redeemCond = loyaltyInfo.optBoolean("redeemCond");
                couponClubbed = loyaltyInfo.optInt("couponClubbed");

                // maxRedeem is itself JSON text; when it is "" (key missing) or not an object this
                // throws, the two lines below are skipped, and the fields already set above are
                // kept.
                JSONObject maxRedeemObject = new JSONObject(maxRedeem);
                redeemConditionMode = maxRedeemObject.optString("mode");
                redeemValue = maxRedeemObject.optString("value");

            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Runs after the catch, so the fetch still starts when only the maxRedeem parse
            // failed.
            if (status) { // loyalty is on, fetch the loyalty points for current user.
                getUsersLoyaltyPoints();
            }
        }
    }


    /**
     * The first call builds the instance, which reads preferences and may start a network fetch;
     * the check is not synchronized.
     */
    public static LoyaltyInfo getInstance() {
        if (sInstance == null) {
            sInstance = new LoyaltyInfo();
        }
        return sInstance;
    }


    /**
     * The fresh instance rereads the saved settings and, when enabled, fetches the balance again;
     * callers still holding the old reference keep its values.
     */
    public static void refresh() {
        sInstance = null;
        getInstance();
    }


    private void getUsersLoyaltyPoints() {

        AsyncTask<Void, Void, String> async = new AsyncTask<Void, Void, String>() {

            // Runs on the AsyncTask worker thread and returns vPhoneNumber from the first
            // customer_table row, or null when the table is empty or the query throws
            // SQLException.
            protected String getCustomerPhone(Void... params) {
                Cursor cursor = null;
                try {
                    DatabaseWrapper dbWrapper = DatabaseWrapper.getInstance(context);
                    cursor = dbWrapper.query("customer_table", null, null, null, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        return cursor.getString(cursor.getColumnIndex("vPhoneNumber"));
                    }
                } catch (SQLException e) {
                    e.printStackTrace();
                } finally {
                    if (cursor != null) {
                        cursor.close();
                    }
                }
                return null;
            }

            @Override
            protected String doInBackground(Void... params) {
                return getCustomerPhone(params);
            }

            // Back on the main thread with the phone, which may be null; the network request is
            // issued from here.
            @Override
            protected void onPostExecute(String phone) {
                fetchLoyaltyPoints(phone);
            }

            protected void fetchLoyaltyPoints(String phone) {
                String url = FenviZaConstant.serverURL + API_GET_LOYALTY_POINTS + FenviZaConstant.DefaultRestaurantID
                        + "&phoneNo=" + phone;

                FenviZaJsonObjectRequest loyaltyPointsRequest = new FenviZaJsonObjectRequest(Request.Method.GET, url, null,
                        new Response.Listener<JSONObject>() {

                            @Override
                            public void onResponse(JSONObject response) {
                                // Only the balance is read from the response; setting mInitSuccess
                                // here is what lets getStatus and showPopup treat loyalty as
                                // available.
                                earnedPoints = response.optInt("points", 0);
                                mInitSuccess = true;
                            }
                        }, new Response.ErrorListener() {

                    @Override
                    public void onErrorResponse(VolleyError error) {
                        // A failed fetch leaves earnedPoints as it was (0 on a fresh instance) but
                        // marks loyalty unavailable.
                        mInitSuccess = false;
                    }
                });

                FenviZaNetworkReqManager.getInstance(context).sendRequest(loyaltyPointsRequest);

            }

        };
        async.execute();
    }

    public int getCouponClubbed() {
        return couponClubbed;
    }

    public int getEarnPoints() {
        return earnPoints;
    }

    public int getExpireTime() {
        return expireTime;
    }

    public int getMinAmt() {
        return minAmt;
    }

    /**
     * True only when settings enable loyalty and the balance fetch has succeeded, so it is false
     * while the request is still pending.
     */
    public boolean getStatus() {
        return status && mInitSuccess;
    }

    public int getType() {
        return type;
    }

    public String getMaxRedeem() {
        return maxRedeem;
    }

    /**
     * Created by the first showPopup call that passes the guard and reused afterwards, keeping its
     * first content view and close listener.
     */
    PopupWindow popupWindow;


    public void showPopup(final Context context) {
        // Nothing is shown until a successful fetch has returned a positive balance; a popup left
        // over from an earlier call is dismissed instead.
        if (!mInitSuccess || earnedPoints <= 0) {
            hidePopup();
            return;
        }
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        // Inflated on every call but installed only when the window is first created; later calls
        // update the existing content view.
        View vTop = layoutInflater.inflate(R.layout.loyaltyinfo_popup, null);
        if (popupWindow == null) {
            popupWindow = new PopupWindow(context);
            popupWindow.setContentView(vTop);
            popupWindow.setOutsideTouchable(true);
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            View closeButton = popupWindow.getContentView().findViewById(R.id.close);
            closeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    popupWindow.dismiss();
                }
            });
        }

        // R.string.loyalty_count is used as a format string, with the balance passed in as its
        // String argument.
        String loyaltyMsg = String.format(context.getString(R.string.loyalty_count), String.valueOf(earnedPoints));
        TextView loyaltyValue = (TextView) popupWindow.getContentView().findViewById(R.id.loyalty_value);
        loyaltyValue.setText(loyaltyMsg);

        // The context passed in must be an Activity, because the call below casts it to reach its
        // window.
        popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setWidth(WindowManager.LayoutParams.WRAP_CONTENT);
        popupWindow.setAnimationStyle(R.style.DialogAnimation);
        // The popup is shown over the activity's own window, whose decor view carries its token.
        popupWindow.showAtLocation(((Activity) context).getWindow().getDecorView(), Gravity.BOTTOM, 0, Gravity.CENTER);
    }

    public void hidePopup() {
        if (popupWindow != null) {
            popupWindow.dismiss();
        }
    }

    public int getEarnedPoints() {
        return earnedPoints;
    }

    /**
     * Returns -1 when the order value is below minAmt. Without a maxRedeem there is no cap. In
     * "percentage" mode the cap is that percent of the order value, truncated to an int; otherwise
     * redeemValue is a fixed point count. The result never exceeds earnedPoints. Example: order
     * 455.0, percentage mode, value "10", balance 30 gives min(45, 30) = 30.
     */
    public int getRedeemablePoints(double lineItemOrderValue) {
        if (lineItemOrderValue < minAmt) {
            return -1;
        }

        int redeemablePoints;
        if (redeemValue == null) {
            // No maxRedeem in the settings: the whole balance can be redeemed.
            redeemablePoints = earnedPoints;
        } else if ("percentage".equals(redeemConditionMode)) {
            // Example: order 199.9 with value "15" gives 199.9 * 15 / 100 = 29.985, truncated to
            // 29; Integer.valueOf throws NumberFormatException for a non-integer value such as
            // "12.5".
            redeemablePoints = (int) (lineItemOrderValue * Integer.valueOf(redeemValue) / 100);
        } else {
            redeemablePoints = Integer.valueOf(redeemValue);
        }

        // Equal values fall to the balance, so a fixed cap of 50 with 30 earned returns 30.
        if (earnedPoints > redeemablePoints) {
            return redeemablePoints;
        } else {
            return earnedPoints;
        }
    }
}
