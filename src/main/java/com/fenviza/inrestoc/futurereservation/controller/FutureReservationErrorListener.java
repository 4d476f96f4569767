/*
 * Maps a failed Volley request to a readable message, hands it to the controller as an error
 * response, and shows it in a Snackbar on the activity's content view. The context must be a
 * HomeScreenActivity, because both Snackbar calls cast it to one.
 */
package com.fenviza.inrestoc.futurereservation.controller;

import android.content.Context;
import android.support.design.widget.Snackbar;

import com.android.volley.AuthFailureError;
import com.android.volley.NoConnectionError;
import com.android.volley.Response;
import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;

public class FutureReservationErrorListener implements Response.ErrorListener{
    private Context mContext;
    private FutureReservationController mFutureReservationController;

    public FutureReservationErrorListener(FutureReservationController pFutureReservationController,Context pContext) {
        mContext = pContext;

        mFutureReservationController = pFutureReservationController;
    }


    @Override
    public void onErrorResponse( VolleyError volleyError ) {

        String lError = null;
        if( mContext == null || volleyError == null ) {
            lError = "ERROR !";
            Snackbar.make(((HomeScreenActivity)mContext).findViewById(android.R.id.content), lError, Snackbar.LENGTH_SHORT).show();
            return;
        }
        // The checks run in order: connection failures first, including causes whose message
        // mentions "failed to connect". Then come timeouts, then authentication failures, then any
        // cause's own message, and last a generic text.
        if( volleyError instanceof NoConnectionError || ( volleyError.getCause() != null && volleyError.getCause().getMessage() != null && volleyError.getCause().getMessage().contains( "failed to connect" ) ) ) {
            lError = mContext.getResources().getString( R.string.could_not_connect );
        } else if( volleyError instanceof TimeoutError ) {
            lError = mContext.getResources().getString( R.string.time_out_error );
        } else if( volleyError instanceof AuthFailureError ) {
            lError = mContext.getResources().getString( R.string.session_invalid_error );
        } else if( volleyError.getCause() != null ) {
            lError = volleyError.getCause().getMessage();
        } else {
            lError = "ERROR !";
        }

        // When no controller was given, only the Snackbar shows the message.
        if (mFutureReservationController != null) {
            mFutureReservationController.setErrorResponse(lError);
        }
        Snackbar.make(((HomeScreenActivity)mContext).findViewById(android.R.id.content), lError, Snackbar.LENGTH_SHORT).show();
    }
}
