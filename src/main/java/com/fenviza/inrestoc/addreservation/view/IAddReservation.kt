/*
 * Defines what the controller can ask of the reservation screen. It receives the controller
 * through setController, starts the flow, and is told about menus, slot results, lost connections
 * and the final reservation outcome, which it shows. selectedCalenderDate gives the chosen day at
 * midnight.
 */
package com.fenviza.inrestoc.addreservation.view

import com.fenviza.inrestoc.addreservation.controller.IAddReservationController
import com.fenviza.inrestoc.menu.view.Menu
import java.util.ArrayList
import java.util.Calendar

interface IAddReservation {

    fun displayResponseScreen(hasError: Boolean, reservedDateInMillis: Long, guestCount: Int, isDuplicateCheck: Boolean)

    val selectedCalenderDate: Calendar

    fun getSelectedDateAndTime(): Calendar

    fun hideMenuPGLayout()

    fun initiateReservationFlow()

    fun onBookingSlotResponse(isFinalCheck: Boolean)

    fun onDestroy()

    fun resetUIValues()

    fun setController(mIAddReservationController: IAddReservationController)

    fun setMenuList(menu_map: Map<String, ArrayList<Menu>>)

    fun setSelectedRestaurant()

    fun showMenuPGLayout()

    fun showNoInternetLayout()

    fun showNoInternetResponse()
}
