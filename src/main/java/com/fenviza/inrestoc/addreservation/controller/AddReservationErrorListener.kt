/*
 * Turns a failed Volley reservation request into UI feedback. A cause whose message contains
 * "failed to connect" shows the no-internet toast through the controller; any other failure is
 * only logged.
 */
package com.fenviza.inrestoc.addreservation.controller

import android.util.Log
import com.android.volley.Response
import com.android.volley.VolleyError

class AddReservationErrorListener(internal var mIAddReservationController: IAddReservationController) : Response.ErrorListener {

    override fun onErrorResponse(error: VolleyError) {
        if (error.cause != null && error.cause!!.message != null && error.cause!!.message!!.contains("failed to connect")) {
            mIAddReservationController.showNoInternetToast()
        } else {
            Log.e("onErrorResponse", error.toString())
        }
    }
}
