/*
 * Parses the booking-slot JSON array into a map with FenviZaJSONParser. It then hands the map to
 * the controller, with a flag saying whether this answers the final check before booking.
 */
package com.fenviza.inrestoc.addreservation.controller

import com.android.volley.Response
import com.fenviza.inrestoc.common.FenviZaJSONParser
import org.json.JSONArray

class BookingSlotResponseListener(private val mAddReservationController: AddReservationController, private val isFinalCheck: Boolean) :
    Response.Listener<JSONArray> {

    override fun onResponse(response: JSONArray) {
        val bookingSlots = FenviZaJSONParser.parseBookingSlots(response)
        mAddReservationController.setBookingSlotResponse(bookingSlots, isFinalCheck)
    }
}
