/*
 * Loads the current customer's visit timeline and passes it to UserTimelineModel, whose observers
 * receive the sorted lists and error messages. getDataFromServer reads the phone number from the
 * local customer table on a background thread. On the main thread it then sends a JSON request
 * whose listeners call back into notifyDataFromServer or setErrorResponse. The last received list
 * is kept in mData so filterData can rebuild filtered views without another request. filterData
 * only has data to work with after a successful response has arrived.
 */
package com.fenviza.inrestoc.usertimeline.controller;

import android.content.Context;
import android.database.Cursor;
import android.os.AsyncTask;
import android.support.v4.app.FragmentActivity;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.database.DatabaseWrapper;
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;
import com.fenviza.inrestoc.usertimeline.model.IUserTimelineUpdateIdentifier;
import com.fenviza.inrestoc.usertimeline.model.UserTimelineModel;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Observer;

public class UserTimelineController implements IUserTimelineController {

    /**
     * Shared across callers; onDestroy sets it back to null.
     */
    private static IUserTimelineController mInstance;
    /**
     * The phone number and restaurant id are appended to this path when the request URL is built.
     */
    private String API_GET_USER_TIMELINE = "/admin/Appusertimelinewithfb?phoneno=";
    private UserTimelineModel mUserTimelineModel;
    private Context mContext;
    /**
     * Full list from the last successful response; filterData reads it but never changes it, so
     * each filter starts again from every item.
     */
    private ArrayList<UserTimeline> mData;

    /**
     * The model is created here and lives as long as this controller, so observers added through
     * it are lost once a new instance replaces this one.
     */
    public UserTimelineController(Context mContext) {
        this.mContext = mContext;
        mUserTimelineModel = new UserTimelineModel(mContext);
    }

    /**
     * The instance is shared until the screen's onDestroy releases it, so a later screen gets
     * one bound to its own activity.
     */
    public static IUserTimelineController getInstance(FragmentActivity mContext) {
        // While an instance exists, the activity passed on later calls is ignored.
        if(mInstance == null) {
            mInstance = new UserTimelineController(mContext);
        }
        return mInstance;
    }

    @Override
    public void onCreate() {
        getDataFromServer();
    }

    @Override
    public void getDataFromServer() {
        // With no connection, observers get the could_not_connect error at once and no database
        // read or request is made.
        if(Utils.isInternetAvailable(mContext)) {
            new AsyncTask<Void, Void, String>() {
                @Override
                protected String doInBackground(Void... params) {
                    // The database query runs off the main thread, and the cursor is closed in
                    // finally even if the query or read throws.
                    Cursor cursor = null;
                    String customerPhNo = null;
                    try {
                        DatabaseWrapper wrapper = DatabaseWrapper.getInstance(mContext);
                        cursor = wrapper.query("customer_table", null, null, null, null);
                        // Only the first row of customer_table is read; with no rows, or on an
                        // exception, the method returns null.
                        if ( cursor != null && cursor.moveToFirst() ) {
                            customerPhNo = cursor.getString(cursor.getColumnIndex("vPhoneNumber"));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        if (cursor != null) {
                            cursor.close();
                        }
                    }

                    return customerPhNo;
                }

                @Override
                protected void onPostExecute(String customerPhNo) {
                    super.onPostExecute(customerPhNo);
                    // onPostExecute runs on the main thread, so the request is built and queued
                    // there, using the number returned by doInBackground.
                    String url = FenviZaConstant.serverURL + API_GET_USER_TIMELINE + customerPhNo + "&restId=" + FenviZaConstant.DefaultRestaurantID;
                    FenviZaJsonObjectRequest request = new FenviZaJsonObjectRequest(url, null,
                            new UserTimelineResponseListener(UserTimelineController.this, mContext),
                            new UserTimelineErrorListener(UserTimelineController.this, mContext));
                    FenviZaNetworkReqManager.getInstance(mContext).sendRequest(request);
                }
            }.execute();
        } else {
            // Observers get this message through the same ERROR_RESPONSE path that server errors
            // use.
            String msg = mContext.getResources().getString(R.string.could_not_connect);
            setErrorResponse(msg);
        }
    }

    @Override
    public void filterData(boolean rsrv, boolean walkin, boolean fb) {
        // Before any data arrives, or after onDestroy clears the list, observers get the
        // no_timeline_data error instead of a filtered list.
        if (mData != null && mData.size() > 0) {
            ArrayList<UserTimeline> filteredData = new ArrayList<>();
            // Each flag keeps one type code: rsrv keeps 1, walkin keeps 0 and fb keeps 100. For
            // example, with rsrv and fb set and item types [1, 0, 100], the result is [1, 100],
            // still in the original order. An item's type can match at most one flag, so no item
            // is added twice.
            if (rsrv || walkin || fb) {
                for (int i = 0; i < mData.size(); i++) {
                    if (rsrv) {
                        if (mData.get(i).getType() == 1) {
                            filteredData.add(mData.get(i));
                        }
                    }
                    if (walkin) {
                        if (mData.get(i).getType() == 0) {
                            filteredData.add(mData.get(i));
                        }
                    }
                    if(fb){
                        if(mData.get(i).getType() == 100){
                            filteredData.add(mData.get(i));
                        }
                    }
                }
            } else {
                // With every flag cleared, no filter applies and all items are kept.
                filteredData.addAll(mData);
            }
            // Observers receive the filtered list through the model's sortData, not through mData.
            mUserTimelineModel.sortData(filteredData);
        } else {
            String msg = mContext.getResources().getString(R.string.no_timeline_data);
            setErrorResponse(msg);
        }
    }

    @Override
    public void notifyDataFromServer(ArrayList<UserTimeline> data) {
        // The list is stored by reference, so later filterData calls work on this same object.
        mData = data;
        mUserTimelineModel.sortData(mData);
    }

    @Override
    public void setErrorResponse(String msg) {
        // Error text is delivered to observers tagged with ERROR_RESPONSE, so they can tell it
        // apart from data updates.
        mUserTimelineModel.notifyObservers(IUserTimelineUpdateIdentifier.ERROR_RESPONSE, msg);
    }

    @Override
    public void addDataChangeObserver(Observer observer) {
        mUserTimelineModel.addObserver(observer);
    }

    @Override
    public void removeObserver(Observer observer) {
        mUserTimelineModel.deleteObserver(observer);
    }

    @Override
    public void onDestroy() {
        // The cached list is cleared and the shared instance released with its activity. A
        // filterData call before new data arrives reports no data.
        if (mData != null) {
            mData.clear();
        }
        mInstance = null;
    }
}
