/*
 * Turns a failed timeline request into readable text for the user. Known Volley error types map to
 * string resources, and any other error falls back to the exception's own message. The text goes
 * to the controller, which passes it on to observers, and is also shown in a short Snackbar on the
 * activity's content view.
 */
package com.fenviza.inrestoc.usertimeline.controller;

import android.content.Context;
import android.support.design.widget.Snackbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

public class UserTimelineErrorListener implements Response.ErrorListener {

    private Context mContext;
    private UserTimelineController mUserTimelineController;

    public UserTimelineErrorListener(UserTimelineController controller, Context mContext) {
        this.mContext = mContext;
        this.mUserTimelineController = controller;
    }

    @Override
    public void onErrorResponse(VolleyError volleyError) {
        // A null error skips classification and the controller is not notified; only a generic
        // Snackbar is shown.
        if(mContext != null && volleyError != null) {
            String errorText;
            // The order of checks matters: a connection failure is recognised either by its type
            // or by a cause message containing "failed to connect", and this test comes before the
            // timeout and auth checks.
            if(volleyError instanceof NoConnectionError || (volleyError.getCause() != null && volleyError.getCause().getMessage() != null && volleyError.getCause().getMessage().contains("failed to connect")) ){
                errorText = mContext.getResources().getString(R.string.could_not_connect);
            } else if(volleyError instanceof TimeoutError){
                errorText = mContext.getResources().getString( R.string.time_out_error);
            } else if (volleyError instanceof AuthFailureError) {
                errorText = mContext.getResources().getString( R.string.session_invalid_error);
            }  else {
                // For any other error, the cause's message is preferred over the error's own
                // message; either may be null, and that null is passed on as is.
                errorText = volleyError.getCause() != null ? volleyError.getCause().getMessage() : volleyError.getMessage();
            }
            // The controller reference can be null, in which case only the Snackbar reports the
            // error.
            if (mUserTimelineController != null) {
                mUserTimelineController.setErrorResponse(errorText);
            }
            // The cast requires the context given to the constructor to be a HomeScreenActivity;
            // the message is anchored to its root content view.
            Snackbar snackbar = Snackbar
                    .make( ((HomeScreenActivity) mContext).findViewById(android.R.id.content), errorText, Snackbar.LENGTH_SHORT);
            snackbar.show();
        } else {
            // The fixed text "ERROR !" is used when there is no error object to describe.
            Snackbar snackbar = Snackbar
                    .make( ((HomeScreenActivity) mContext).findViewById(android.R.id.content), "ERROR !", Snackbar.LENGTH_SHORT);
            snackbar.show();
        }
    }
}
