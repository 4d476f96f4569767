/*
 * Links the reservation screen to its controller. The screen asks it for server time, menus and
 * slot availability, and asks it to submit a reservation. Results come back through
 * setBookingSlotResponse, setMenuList and displayThankyouMsg. getmBookingSlotMap returns counts
 * keyed by slot timing string, which the screen subtracts from each slot's limit.
 */
package com.fenviza.inrestoc.addreservation.controller

import com.fenviza.inrestoc.addreservation.view.AddReservationItem
import com.fenviza.inrestoc.menu.view.Menu
import java.util.ArrayList
import java.util.Date

interface IAddReservationController {

    fun getmBookingSlotMap(): Map<String, Int>

    suspend fun addReservationItem(reservationItem: AddReservationItem)

    fun getMenuForTimeSlot(position: Int)

    fun setBookingSlotResponse(bookingSlotMap: Map<String, Int>, isFinalCheck: Boolean)

    fun getBookingSlotAvailability(slot: Date, isFinalCheck: Boolean)

    fun setMenuList(menu_map: Map<String, ArrayList<Menu>>)

    fun showNoInternetToast()

    fun getServerTime()

    fun displayThankyouMsg(
        hasError: Boolean,
        reservedDateInMillis: Long,
        guestCount: Int,
        isDuplicateCheck: Boolean
    )
}
