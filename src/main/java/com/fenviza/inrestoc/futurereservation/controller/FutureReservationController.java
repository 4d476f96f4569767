/*
 * Runs the future-reservations screen. It reads the customer's phone number from the local
 * database, requests that customer's upcoming reservations from the server, and sends
 * cancellations. Volley listeners built here call back into the controller. The controller passes
 * lists, errors and cancel results to the model, which notifies the screen's observers. One shared
 * instance lives from getInstance until onDestroy.
 */
package com.fenviza.inrestoc.futurereservation.controller;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.futurereservation.data.FutureReservationItem;
import com.fenviza.inrestoc.futurereservation.model.FutureReservationModel;
import com.fenviza.inrestoc.futurereservation.model.IFutureReservationUpdateIdentifier;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Observer;

import org.json.JSONException;
import org.json.JSONObject;

public class FutureReservationController implements IFutureReservationController {
    private static IFutureReservationController sInstance = null;
    /**
     * The phone number is appended right after "phoneno=", followed by the restId and src
     * parameters in onPostExecute.
     */
    private String API_GET_FUTURE_RESERVATIONS = "/admin/appfuturereservation?phoneno=";
    private String API_DELETE_RESERVATION = "/admin/removefromreservationlistext";

    private Context mContext;
    private FutureReservationModel mFutureReservationModel;
    /**
     * The list from the last successful fetch, kept so onDestroy can clear it.
     */
    private ArrayList<FutureReservationItem> mData;

    /**
     * Later calls return the same instance until the screen's onDestroy releases it, so a later
     * screen gets one bound to its own activity.
     */
    public static IFutureReservationController getInstance(final FragmentActivity pFragmentActivity) {
        // While an instance exists the activity argument is ignored, so the instance keeps the
        // context of the activity that created it.
        if (sInstance == null) {
            sInstance = new FutureReservationController(pFragmentActivity);
        }
        return sInstance;
    }

    public FutureReservationController(Context pContext) {
        mContext = pContext;
        mFutureReservationModel = new FutureReservationModel(pContext);
    }

    @Override
    public void onCreate() {
        getDataFromServer();
    }

    @Override
    public void getDataFromServer() {
        // Without connectivity no request is made, and the screen gets the could-not-connect
        // message through the same error channel as server failures.
        if (Utils.isInternetAvailable(mContext)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... pVoids) {
                    String lPhoneNumber = null;
                    Cursor lCursor = null;
                    try {
                        // The database read runs on a background thread. Only the first row of
                        // customer_table is used, and any exception is logged, leaving the number
                        // null.
                        lCursor = DatabaseWrapper.getInstance(mContext).query("customer_table", null, null, null, null);
                        if (lCursor != null) {
                            if (lCursor.moveToFirst()) {
                                lPhoneNumber = lCursor.getString(lCursor.getColumnIndex("vPhoneNumber"));
                            }
                        }
                    } catch (Exception pE) {
                        pE.printStackTrace();
                    } finally {
                        if (lCursor != null)
                            lCursor.close();
                    }
                    return lPhoneNumber;
                }

                @Override
                protected void onPostExecute(String pPhoneNumber) {
                    super.onPostExecute(pPhoneNumber);
                    // onPostExecute runs on the main thread after the lookup, so the request is
                    // only built once the phone number is known.
                    String lURL = FenviZaConstant.serverURL + API_GET_FUTURE_RESERVATIONS + pPhoneNumber + "&restId=" + FenviZaConstant.RestaurantID + "&src=3";
                    // Success goes to the list listener and failure goes to the shared error
                    // listener; both hold this controller.
                    FenviZaJsonObjectRequest lGetPastReservationRequest = new FenviZaJsonObjectRequest(lURL, null, new FutureReservationResponseListener(FutureReservationController.this, mContext), new FutureReservationErrorListener(FutureReservationController.this, mContext));
                    FenviZaNetworkReqManager.getInstance(mContext).sendRequest(lGetPastReservationRequest);
                }
            }.execute();
        } else {
            setErrorResponse(mContext.getResources().getString(R.string.could_not_connect));
        }
    }

    @Override
    public void notifyDataFromServer(ArrayList<FutureReservationItem> pData) {
        mData = pData;
        // The model receives the same list object that is stored in mData.
        mFutureReservationModel.sortData(pData);
    }

    @Override
    public void handleDeleteItem(final FutureReservationItem pItem, final String pComments) {
        // The progress notice goes out before the request is built. The later error or cancel
        // response comes from the listeners.
        mFutureReservationModel.notifyObservers(IFutureReservationUpdateIdentifier.SHOW_PROGRESS, mContext.getResources().getString(R.string.cancelling_reservation));

        JSONObject lPostParam = new JSONObject();
        try {
            lPostParam.put("itemId", pItem.getId());
            lPostParam.put("restId", FenviZaConstant.RestaurantID);
            lPostParam.put("src", 3);
            // Statuses 0, 1 and 2 each add a different cancel-source key; any other status sends
            // the request without one.
            if (pItem.getStatus() == 0)
                lPostParam.put("rsrvPendCancelSrc", 3);
            else if (pItem.getStatus() == 1)
                lPostParam.put("rsrvCnfCancelSrc", 3);
            else if (pItem.getStatus() == 2)
                lPostParam.put("rsrvWaitCancelSrc", 3);

            Calendar cal = Calendar.getInstance();

            // Prefixes the comment with the current 12-hour time. Hour 0 shows as 12 and one-digit
            // minutes get a leading zero, so 14:05 gives "2:05 PM : " before the text and 00:30
            // gives "12:30 AM : ".
            lPostParam.put("guestcomment", (cal.get(Calendar.HOUR) == 0 ? "12" : (cal.get(Calendar.HOUR))) + ":" + (String.valueOf(cal.get(Calendar.MINUTE)).length() == 2 ? cal.get(Calendar.MINUTE) : ("0" + cal.get(Calendar.MINUTE))) + " " + (cal.get(Calendar.AM_PM) == 0 ? "AM" : "PM") + " : " + pComments);
        } catch (JSONException pE) {
            pE.printStackTrace();
        }
        String lURL = FenviZaConstant.serverURL + API_DELETE_RESERVATION;
        // A failed cancel uses the same error listener as the fetch, so observers receive it as an
        // error response rather than a cancel response.
        FenviZaJsonObjectRequest lJSONRequest = new FenviZaJsonObjectRequest(lURL, lPostParam, new DeleteReservationResponseListener(FutureReservationController.this, mContext), new FutureReservationErrorListener(FutureReservationController.this, mContext));
        FenviZaNetworkReqManager.getInstance(mContext).sendRequest(lJSONRequest);
    }

    @Override
    public void setErrorResponse(String pError) {
        // No connection, failed requests and an empty reservation list all arrive here.
        mFutureReservationModel.notifyObservers(IFutureReservationUpdateIdentifier.ERROR_RESPONSE, pError);
    }

    @Override
    public void setCancelResponse(String pMessage) {
        mFutureReservationModel.notifyObservers(IFutureReservationUpdateIdentifier.CANCEL_RESPONSE, pMessage);
    }

    @Override
    public void addDataChangeObserver(final Observer pObserver) {
        mFutureReservationModel.addObserver(pObserver);
    }

    @Override
    public void removeObserver(final Observer pObserver) {
        mFutureReservationModel.deleteObserver(pObserver);
    }

    @Override
    public void onDestroy() {
        // Clears the list from the last fetch and releases the singleton with its activity.
        if (mData != null) {
            mData.clear();
        }
        sInstance = null;
    }


}
