/*
 * Reports the result of the add-reservation call to the controller, along with the booked time,
 * guest count and duplicate-check flag it was built with. A JSON "status" of 500 means an error.
 * Any other value means success, including a missing status, which optInt reads as 0.
 */
package com.fenviza.inrestoc.addreservation.controller

import com.android.volley.Response
import org.json.JSONObject

/**
 * Response listener for Add AddReservationItem gets call in the server
 *
 * @param mIAddReservationController
 */
class AddReservationResponseListener(
    private val mIAddReservationController: IAddReservationController,
    private val reservedDateInMillis: Long,
    private val guestCount: Int,
    private val toCheckDuplicate: Boolean
) : Response.Listener<JSONObject> {

    override fun onResponse(response: JSONObject) {
        val status = response.optInt("status")
        if (status == 500) {
            mIAddReservationController.displayThankyouMsg(true, reservedDateInMillis, guestCount, toCheckDuplicate)
        } else {
            mIAddReservationController.displayThankyouMsg(false, reservedDateInMillis, guestCount, toCheckDuplicate)
        }
    }
}
