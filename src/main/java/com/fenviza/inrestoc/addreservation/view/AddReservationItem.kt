/*
 * Holds one reservation request: customer details, reservation time, birthday and anniversary in
 * milliseconds, guest count, pre-ordered items, payment id and duplicate-check flag.
 */
package com.fenviza.inrestoc.addreservation.view

import com.fenviza.inrestoc.menu.view.Menu
import java.util.ArrayList

class AddReservationItem {

    lateinit var name: String

    lateinit var phone: String

    lateinit var email: String

    lateinit var comments: String

    lateinit var paymentId: String

    lateinit var items: ArrayList<Menu>

    var resDate: Long = 0

    var count: Int = 0

    var bday: Long = 0

    var anniv: Long = 0

    var toCheckDuplicate: Boolean = false
}
