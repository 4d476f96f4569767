/*
 * Drives the add-reservation screen by building network requests and handing each result back to
 * the IAddReservation UI. getServerTime is the usual first step: success and failure both store a
 * time and start the reservation flow. addReservationItem turns an AddReservationItem into a JSON
 * body, optionally with a pre-order priced using tax rows from the local billing_table, then posts
 * it to either the reservation endpoint or the duplicate-check endpoint. Menu and
 * slot-availability requests pass this controller to listener classes, which report back through
 * setMenuList and setBookingSlotResponse. The only state kept between calls is the latest
 * booking-slot map.
 */
package com.fenviza.inrestoc.addreservation.controller

import android.database.Cursor
import android.database.SQLException
import android.support.v4.app.FragmentActivity
import android.widget.Toast
import com.android.volley.Request
import com.android.volley.Response
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.addreservation.view.AddReservationItem
import com.fenviza.inrestoc.addreservation.view.IAddReservation
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.menu.controller.MenuErrorListener
import com.fenviza.inrestoc.menu.controller.MenuResponseListener
import com.fenviza.inrestoc.menu.view.Menu
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.util.KotlinUtils
import com.fenviza.inrestoc.util.Utils
import org.json.JSONArray
import org.json.JSONException
import org.json.JSONObject
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.HashMap

/**
 * mIAddReservationUI receives every result and screen change; mActivity is the context for toasts,
 * the local database and the network request manager.
 */
class AddReservationController(private val mIAddReservationUI: IAddReservation,
                               private val mActivity: FragmentActivity) : IAddReservationController {

    private val API_GET_SERVER_TIME = "/client/getCurrentTime"
    private val ADD_RESERVATION_API = "/admin/addRsrvExt"
    private val DUPLICATE_CHECK_API = "/admin/reservationcheck"
    /**
     * Ends in "restId=" so the restaurant ID can be appended directly, with an optional
     * "&version=" after it.
     */
    private val GET_MENU_API = "/admin/getMenutItems?restId="
    /**
     * Ends in "isApp=" so getBookingSlotAvailability supplies the value "1" followed by the
     * remaining query parameters.
     */
    private val GET_BOOKING_SLOT_CAPACITY_API = "/admin/restosRsrvSlotAvailability?isApp="
    /**
     * Starts as an empty map and is replaced as a whole, never merged, by setBookingSlotResponse.
     */
    private var mBookingSlotMap: Map<String, Int>

    init{
        mBookingSlotMap = HashMap()
    }

    /**
     * Without internet no request is sent; the no-internet layout and a toast are shown, and
     * initiateReservationFlow is not called.
     */
    override fun getServerTime() {
        if (Utils.isInternetAvailable(FenviZaApplication.getInstance())) {
            val requestURL = FenviZaConstant.serverURL + API_GET_SERVER_TIME
            //Requesting server time
            val getServerTime: FenviZaJsonObjectRequest
            getServerTime = FenviZaJsonObjectRequest(Request.Method.GET, requestURL, null, Response.Listener<JSONObject>{ response: JSONObject ->
                FenviZaApplication.getInstance().saveServerTime(response.getLong("time"))

                mIAddReservationUI.initiateReservationFlow()
            }, Response.ErrorListener { error ->
                /* In case of request fails to get server time resort to device default time */
                FenviZaApplication.getInstance().saveServerTime(Calendar.getInstance().timeInMillis)
                // The flow continues on failure too, so the screen never waits on this request;
                // only the saved time's source differs.
                mIAddReservationUI.initiateReservationFlow()
                error.printStackTrace()
            })
            FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(getServerTime)
        } else {
            mIAddReservationUI.showNoInternetLayout()
            Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT).show()
        }
    }

    /**
     * Builds the JSON body inside KotlinUtils.asyncTask, awaits it, then picks the endpoint and
     * sends the request from this suspend function.
     */
    override suspend fun addReservationItem(reservationItem: AddReservationItem) {
        val deferredObj = KotlinUtils.asyncTask {
            val reservationJson = JSONObject()
            // One try covers the whole build, so on a JSONException the partly filled object is
            // still returned and sent.
            try {
                reservationJson.put("guestname", reservationItem.name)
                reservationJson.put("guestphoneno", reservationItem.phone)
                reservationJson.put("email", reservationItem.email)
                reservationJson.put("guestcount", reservationItem.count)
                reservationJson.put("reservedTime", reservationItem.resDate)
                reservationJson.put("guestcomment", reservationItem.comments)
                reservationJson.put("regTime", System.currentTimeMillis())
                reservationJson.put("src", 3)
                reservationJson.put("restId", FenviZaConstant.RestaurantID)
                // Zero means no date was given, and the key is left out of the body rather than
                // sent as 0.
                if (reservationItem.bday != java.lang.Long.valueOf(0).toLong()) {
                    reservationJson.put("bday", reservationItem.bday)
                }
                if (reservationItem.anniv != java.lang.Long.valueOf(0).toLong()) {
                    reservationJson.put("anniv", reservationItem.anniv)
                }
                // isApp is only added for duplicate-check requests.
                if (reservationItem.toCheckDuplicate)
                    reservationJson.put("isApp", 1)
                //If there are items added to pre booking reservation
                //add pre order json to reservaion request.
                if (reservationItem.items.size > 0 && Utils.isPayAndReserveEnabledOutlet()) {
                    // rsrvStatus is only set on a real submission, never on a duplicate check.
                    if (!reservationItem.toCheckDuplicate)
                        reservationJson.put("rsrvStatus", 1)
                    val preOrderDetails = JSONObject()
                    val itemsArray = JSONArray()
                    var subTotal = 0.0
                    // Each item's object is filled before its quantity is checked, but only items
                    // with quantity above 0 are added to itemsArray and counted in the subtotal.
                    for (i in 0 until reservationItem.items.size) {
                        val itemObject = JSONObject()
                        itemObject.put("menuitem", reservationItem.items[i].title)
                        itemObject.put("_id", reservationItem.items[i].menuId)
                        itemObject.put("cost", reservationItem.items[i].cost)
                        itemObject.put("quantity", reservationItem.items[i].quantity)
                        if (reservationItem.items[i].quantity > 0) {
                            // Only the item's own cost times quantity counts; customization and
                            // addon costs are sent but not added. Example: cost 150, quantity 2
                            // adds 300.
                            subTotal += reservationItem.items[i].cost * reservationItem.items[i].quantity
                            val customizations = reservationItem.items[i].customizations
                            if (customizations != null && customizations.isNotEmpty()) {
                                val custArray = JSONArray()
                                for (j in customizations.indices)
                                    // Null customization groups and null entries inside them are
                                    // skipped rather than failing the build.
                                    if (customizations[j] != null) {
                                        val custItemObject = JSONObject()
                                        val itemType = JSONObject()
                                        itemType.put("name", customizations[j].cust_name)
                                        custItemObject.put("itemType", itemType)
                                        val custType = JSONArray()
                                        for (k in customizations[j].custItems.indices)
                                            if (customizations[j].custItems[k] != null) {
                                                val custTypeObject = JSONObject()
                                                custTypeObject.put("_id", customizations[j].custItems[k].mId)
                                                custTypeObject.put("menuitem", customizations[j].custItems[k].name)
                                                custTypeObject.put("quantity", customizations[j].custItems[k].quantity)
                                                custTypeObject.put("cost", customizations[j].custItems[k].cost)
                                                custType.put(custTypeObject)
                                            }
                                        custItemObject.put("custItems", custType)
                                        custArray.put(custItemObject)
                                    }
                                // An empty result leaves the "customization" key out instead of
                                // sending an empty array.
                                if (custArray.length() > 0)
                                    itemObject.put("customization", custArray)
                            }
                            //add addons
                            val addons = reservationItem.items[i].addons
                            if (addons != null && addons.isNotEmpty()) {
                                val addonArray = JSONArray()
                                for (j in addons.indices)
                                    if (addons[j] != null) {
                                        val addonObject = JSONObject()
                                        addonObject.put("_id", addons[j].mId)
                                        addonObject.put("menuitem", addons[j].name)
                                        addonObject.put("quantity", addons[j].quantity)
                                        addonObject.put("cost", addons[j].cost)
                                        addonArray.put(addonObject)
                                    }
                                // As with customizations, "addons" is only present when at least
                                // one non-null addon was written.
                                if (addonArray.length() > 0)
                                    itemObject.put("addons", addonArray)
                            }
                            itemsArray.put(itemObject)
                        }
                    }
                    preOrderDetails.put("items", itemsArray)
                    var c: Cursor? = null
                    val taxArray = JSONArray()
                    var billTax = 0.0
                    try {
                        // Reads every row of billing_table; each row becomes a tax on the
                        // pre-order subtotal unless filtered out below.
                        c = DatabaseWrapper.getInstance(mActivity).query("billing_table", null, null, null, null)
                        if (c != null && c.moveToFirst()) {
                            while (!c.isAfterLast) {
                                val taxObject = JSONObject()
                                val taxName = c.getString(c.getColumnIndex("vName"))
                                val taxValue = c.getDouble(c.getColumnIndex("iValue"))
                                // Rows whose name contains any of these case-sensitive substrings,
                                // or whose value is 0, are not treated as taxes.
                                if (!taxName.contains("Delivery")
                                        && !taxName.contains("Discount")
                                        && !taxName.contains("Loyalty")
                                        && !taxName.contains("mda")
                                        && !taxName.contains("Packaging") && taxValue != 0.0) {
                                    taxObject.put("name", taxName)
                                    taxObject.put("percent", taxValue)
                                    // Percent is applied to the undiscounted subtotal. Example:
                                    // subtotal 300 at 5 gives amount 15.
                                    taxObject.put("amount", subTotal * taxValue / 100)
                                    taxArray.put(taxObject)
                                    billTax += subTotal * taxValue / 100
                                }
                                c.moveToNext()
                            }
                        }
                    } catch (e: SQLException) {
                        // On a database error the taxes collected so far are kept and the request
                        // still goes out.
                        e.printStackTrace()
                    } finally {
                        // Closing in finally releases the cursor whether or not the query or
                        // iteration threw.
                        c?.close()
                    }
                    preOrderDetails.put("taxes", taxArray)
                    // Starts equal to totalBill and only changes if a discount applies below.
                    var discountedTotal = subTotal + billTax
                    preOrderDetails.put("totalBill", subTotal + billTax)
                    val b2CconfigResult = FenviZaApplication.getInstance().b2cCategoryResult
                    // placeSpinner of -1 means no discount; otherwise it indexes the discount
                    // list, where null or -1 also means none.
                    if (FenviZaApplication.placeSpinner != -1) {
                        if (b2CconfigResult.discount.size > 0) {
                            if (b2CconfigResult.discount[FenviZaApplication.placeSpinner] != null && b2CconfigResult.discount[FenviZaApplication.placeSpinner] != -1) {
                                // Discount comes off the subtotal only, and tax is then added
                                // unchanged. Example: subtotal 300, discount 10, tax 15 gives 300
                                // - 30 + 15 = 285.
                                discountedTotal = subTotal - b2CconfigResult.discount[FenviZaApplication.placeSpinner].toDouble() * subTotal / 100 + billTax
                            }
                        }
                    }
                    preOrderDetails.put("discBill", discountedTotal)
                    preOrderDetails.put("instaMojoPaymentId",reservationItem.paymentId)
                    reservationJson.put("preOrderDetails", preOrderDetails)
                }
            } catch (e: JSONException) {
                e.printStackTrace()
            }

            // The last expression of the lambda is the value the deferred resolves to.
            reservationJson
        }

        val reservationJson = deferredObj.await()

        // The same body goes to the duplicate-check endpoint or the add endpoint depending on
        // toCheckDuplicate.
        val requestURL  = if (reservationItem.toCheckDuplicate)
                            FenviZaConstant.serverURL + DUPLICATE_CHECK_API
                        else
                            FenviZaConstant.serverURL + ADD_RESERVATION_API

        //Send the reservation or duplicate check request
        val addReservation = FenviZaJsonObjectRequest(requestURL,
                reservationJson,
                AddReservationResponseListener(this
                        , reservationItem.resDate
                        , reservationItem.count
                        , reservationItem.toCheckDuplicate),
                AddReservationErrorListener(this))
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(addReservation)

    }

    /**
     * Entry point for the reservation response path; a duplicate check keeps the form values so
     * the user can still submit them.
     */
    override fun displayThankyouMsg(hasError: Boolean, reservedDateInMillis: Long, guestCount: Int, isDuplicateCheck: Boolean) {
        //Only when the request was not made through the duplicate customer check api
        if (!isDuplicateCheck) {
            //Reset the UI after reservation api response
            mIAddReservationUI.resetUIValues()
        }
        //Call function to display thank you screen UI.
        mIAddReservationUI.displayResponseScreen(hasError,reservedDateInMillis,guestCount,isDuplicateCheck)
    }

    /**
     * Called from outside this class, for example by a listener, when a request cannot reach the
     * server.
     */
    override fun showNoInternetToast() {
        mIAddReservationUI.showNoInternetResponse()
        Toast.makeText(mActivity, R.string.could_not_connect, Toast.LENGTH_SHORT).show()
    }

    /**
     * Shows the menu progress layout first, then requests the menu, adding a version only if one
     * is found for this restaurant, weekday and slot.
     */
    override fun getMenuForTimeSlot(position: Int) {
        mIAddReservationUI.showMenuPGLayout()
        var version = 0

        val b2cDataResult = FenviZaApplication.getInstance().b2cCategoryResult
        if (b2cDataResult != null && b2cDataResult.restNames != null) {
            // Uses the shorter of the two parallel lists so a length mismatch cannot index past
            // restIds; if the ID matches more than once, the last match sets the version.
            for (i in 0 until Math.min(b2cDataResult.restNames.size, b2cDataResult.restIds.size)) {
                if (FenviZaConstant.RestaurantID == b2cDataResult.restIds[i]) {
                    var day = -1
                    // Maps weekdays to the menuVersion row index in reverse order from Sunday.
                    // Example: Monday gives 6, Friday gives 2.
                    when (mIAddReservationUI.selectedCalenderDate[Calendar.DAY_OF_WEEK]) {
                        Calendar.SUNDAY -> day = 0
                        Calendar.MONDAY -> day = 6
                        Calendar.TUESDAY -> day = 5
                        Calendar.WEDNESDAY -> day = 4
                        Calendar.THURSDAY -> day = 3
                        Calendar.FRIDAY -> day = 2
                        Calendar.SATURDAY -> day = 1
                    }

                    try {
                        if (day >= 0 && b2cDataResult.menuVersion[i][day].isNotEmpty()) {
                            // position picks the slot within that day's list, and the stored
                            // string is parsed as an integer.
                            version = b2cDataResult.menuVersion[i][day][position].toInt()
                        }
                    } catch (ignored: Exception) {
                        version = 0
                    }

                }
            }
        }

        // Version 0 means no version parameter, so the request asks for the menu without one.
        val menuItemsRequestURL : String = if (version == 0) {
            FenviZaConstant.serverURL + GET_MENU_API + FenviZaConstant.RestaurantID
        } else {
            FenviZaConstant.serverURL + GET_MENU_API + FenviZaConstant.RestaurantID + "&version=" + version
        }

        // The listeners get this controller so that a parsed menu can return through setMenuList.
        val getMenuItems = FenviZaJsonObjectRequest(Request.Method.GET, menuItemsRequestURL, null
                , MenuResponseListener(mActivity,this)
                , MenuErrorListener(mActivity,this))
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(getMenuItems)

    }

    override fun getBookingSlotAvailability(slot: Date, isFinalCheck: Boolean) {
        val restIds = JSONArray()
        restIds.put(FenviZaConstant.RestaurantID)

        // Sends the restaurant ID as a JSON array string, and the date in month/day/year form.
        val bookSlotRequestURL = FenviZaConstant.serverURL + GET_BOOKING_SLOT_CAPACITY_API + "1&resIds=" + restIds.toString() + "&date=" + SimpleDateFormat("MM/dd/yyyy").format(slot)
        // Failures are handled by the same MenuErrorListener used for menu requests.
        val getSlots = FenviZaJsonArrayRequest(Request.Method.GET, bookSlotRequestURL,null
                , BookingSlotResponseListener(this, isFinalCheck)
                , MenuErrorListener(mActivity, this))

        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(getSlots)
    }

    /**
     * Stores the map before notifying the UI, so the UI can read it through getmBookingSlotMap
     * inside onBookingSlotResponse.
     */
    override fun setBookingSlotResponse(bookingSlotMap: Map<String, Int>, isFinalCheck: Boolean) {
        mBookingSlotMap = bookingSlotMap
        mIAddReservationUI.onBookingSlotResponse(isFinalCheck)
    }

    /**
     * Returns the empty initial map until the first slot response arrives.
     */
    override fun getmBookingSlotMap(): Map<String, Int> {
        return mBookingSlotMap
    }

    /**
     * Passes the listener's parsed menu straight to the UI.
     */
    override fun setMenuList(menu_map: Map<String, ArrayList<Menu>>) {
        mIAddReservationUI.setMenuList(menu_map)
    }
}
