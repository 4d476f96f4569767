/*
 * Receives a successful timeline response, parses it with FenviZaJSONParser and hands any items to
 * the controller. If parsing yields nothing, the controller gets the no_timeline_data error
 * instead, so observers always hear back once per response.
 */
package com.fenviza.inrestoc.usertimeline.controller;

import android.content.Context;

import com.android.volley.Response;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.usertimeline.data.UserTimeline;

import java.util.ArrayList;

import org.json.JSONObject;

public class UserTimelineResponseListener implements Response.Listener<JSONObject> {

    private IUserTimelineController mUserTimelineController;
    private Context mContext;

    public UserTimelineResponseListener(IUserTimelineController controller, Context mContext) {
        this.mContext = mContext;
        this.mUserTimelineController = controller;
    }

    @Override
    public void onResponse(JSONObject response) {
        ArrayList<UserTimeline> data = FenviZaJSONParser.parseUserTimelineResponse(response);
        // A null result and an empty list are treated alike: both are reported as no timeline
        // data.
        if(data != null && data.size() > 0) {
            mUserTimelineController.notifyDataFromServer(data);
        } else {
            String msg = mContext.getResources().getString(R.string.no_timeline_data);
            mUserTimelineController.setErrorResponse(msg);
        }
    }
}
