/*
 * Runs the table-reservation screen, which switches between four layouts (input form, progress,
 * response and no internet) as results come back from the controller. setController requests the
 * server time. initiateReservationFlow then picks today, checks holidays and builds the selectable
 * time slots; for pay-and-reserve outlets it also asks for slot availability, which is answered in
 * onBookingSlotResponse. The outlet comes from FenviZaApplication.placeSpinner and the cached
 * config result, and many steps send the user home when it is -1. Reserve validates the form, then
 * either books directly or, for pay-and-reserve outlets, rechecks availability, books with a
 * duplicate check, takes payment and books again with the payment id. Totals for pre-ordered menu
 * items are computed from the billing table in coroutines.
 */
package com.fenviza.inrestoc.addreservation.view

import android.app.Activity
import android.app.Dialog
import android.content.IntentFilter
import android.database.Cursor
import android.database.SQLException
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.support.v4.app.FragmentActivity
import android.support.v7.app.ActionBar
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.text.Editable
import android.text.TextWatcher
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.Window
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ListView
import android.widget.ScrollView
import android.widget.TextView
import android.widget.Toast

import com.fenviza.inrestoc.BuildConfig
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.addreservation.controller.IAddReservationController
import com.fenviza.inrestoc.common.AlertDialogHelper
import com.fenviza.inrestoc.common.DotsProgressBar
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.common.FenviZaUtility
import com.fenviza.inrestoc.database.DatabaseThread
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.fragments.AddReservationFragment
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.fragments.HomeScreenFragment
import com.fenviza.inrestoc.menu.view.Billing
import com.fenviza.inrestoc.menu.view.Menu
import com.fenviza.inrestoc.util.StringTools
import com.fenviza.inrestoc.util.KotlinUtils
import com.fenviza.inrestoc.util.Utils
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog

import instamojo.library.InstamojoPay
import instamojo.library.InstapayListener

import java.text.DecimalFormat
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.LinkedHashSet
import kotlin.jvm.internal.Ref
import kotlin.math.abs

import kotlinx.coroutines.experimental.android.UI
import kotlinx.coroutines.experimental.async
import kotlinx.coroutines.experimental.launch

import org.json.JSONException
import org.json.JSONObject

/**
 * Expects mBaseView to hold every id looked up in initUI, and mActivity to be a
 * HomeScreenActivity, because the screen-switching helpers cast it. setController must be called
 * before any path that reaches the controller, since the lateinit field throws if read while
 * unset.
 */
class AddReservationBaseUI(private val mBaseView: View, internal val mActivity: FragmentActivity) : IAddReservation, DatePickerDialog.OnDateSetListener {

    // Date Vars
    private var mDay : Int = 0
    /**
     * Zero-based month as Calendar uses it; the date text shows it plus one.
     */
    private var mMonth : Int = 0
    private var mYear: Int = 0

    /**
     * Chosen slot time in 24-hour form. Hour 0 together with minute 0 stands for no time chosen,
     * which the Reserve validation rejects.
     */
    private var mHour: Int = 0
    private var mMin : Int = 0
    private lateinit var mTimeText : TextView
    private lateinit var mTimeTextLayout: LinearLayout

    private lateinit var mSelectRestaurantLayout : LinearLayout
    private lateinit var mSelectedRestaurantName : TextView

    // UI validation Vars
    private var mIsDateSet = false
    /**
     * Position of the chosen slot in the full, unfiltered timings list (mTimingsArray). The
     * config's bookingSlotLimit and timings are read at this position, and it is the value sent to
     * getMenuForTimeSlot.
     */
    private var mSelectedTimingPos: Int = 0
    /**
     * Set when a menu request for a newly picked slot goes out, and cleared when the menu arrives
     * or the loader hides. While it is set and the cost layout shows, the time picker refuses to
     * open.
     */
    private var hasrequestedForMenu: Boolean = false

    // Timings
    private lateinit var mStringTimingsArray : ArrayList<String>
    /**
     * Every slot of the outlet as an HHmm number, such as 1830 for 18:30.
     */
    private lateinit var mTimingsArray: ArrayList<Int>
    /**
     * Slots still open for booking on the chosen day, in the same order as the labels in the time
     * dialog, so dialog positions index it directly.
     */
    private lateinit var mFilteredTimingsArray: ArrayList<Int>

    // Dialog picker
    private lateinit var mDateTextLayout: LinearLayout
    private lateinit var mDateText : TextView
    private lateinit var mDatePickerDialog : DatePickerDialog
    private lateinit var mRestaurantClosedDialog: Dialog
    private lateinit var mTimeDialog: Dialog

    // User inputs
    private lateinit var mCustomerName: EditText
    private lateinit var mCustomerPhone: EditText
    private lateinit var mCustomerEmail: EditText
    private lateinit var mCustomerCount: EditText
    private lateinit var mCustomerComments: EditText
    /**
     * Copies of the form taken by fillVariablesWithUiValues. buildReservationItem and the payment
     * call read these copies, so Reserve fills them first.
     */
    private lateinit var mNameTxt: String
    private lateinit var mPhnoTxt: String
    private lateinit var mEmailTxt: String
    private lateinit var mCommentsTxt: String

    // Response Views
    private lateinit var mTryAgainText: TextView
    private lateinit var mRetryText: TextView
    private lateinit var mGotoHome: Button
    private lateinit var mValidationErrorText: TextView
    private lateinit var mReserve: Button
    private lateinit var mEstCostText: TextView
    private lateinit var mProgessBarText: TextView
    private lateinit var mResponseIcon: ImageView
    private lateinit var mResponseTextMessage: TextView
    private lateinit var mSuccessResponseText: TextView
    private lateinit var mFailureResponseText: TextView
    private lateinit var mStatusConfirmedText: TextView
    private lateinit var mStatusNotConfirmedText: TextView
    private lateinit var mStatusPendingText: TextView
    private lateinit var mResponseDateTimeText: TextView
    private lateinit var mResponsePaxCountText: TextView
    private lateinit var mSubtotalText: TextView
    internal lateinit var mGrandTotalText: TextView
    private lateinit var mCustomerCountValidIcon: ImageView

    // Layouts
    private lateinit var mNavigationIndicatorArrow: ImageView
    private lateinit var mScrollView: ScrollView
    private lateinit var mInputLayout: LinearLayout
    private lateinit var mResponseLayout: LinearLayout
    private lateinit var mNoInternetLayout: LinearLayout
    private lateinit var mRsrvProgressBarLayout: LinearLayout
    private lateinit var mCostEstimationLayout: LinearLayout
    private lateinit var mInputView: LinearLayout

    /**
     * Holds one inflated row per listed tax; calculateTotal(price) empties and refills it on every
     * run.
     */
    internal lateinit var mTaxesLayout: LinearLayout

    // Menu items display
    private lateinit var mMenuListView: RecyclerView
    private lateinit var mReservationMenuAdapter: ReservationMenuAdapter
    private lateinit var mIAddReservationController: IAddReservationController
    /**
     * Backs the menu adapter; calculateTotal replaces it with the adapter's current item list
     * before summing.
     */
    private var menuList = ArrayList<Menu>()

    // Menu loading
    private lateinit var mMenuProgressBarLayout: LinearLayout
    private lateinit var mMenuLayout: LinearLayout
    private lateinit var mNoInternetTextLayout: LinearLayout
    private lateinit var mMenuProgress: DotsProgressBar

    // Payment inits
    private var mPaymentId = ""
    /**
     * Total sent as the payment amount. Both calculateTotal paths write it once their results are
     * ready.
     */
    internal var mGrandTotal = 0.0
    /**
     * Guest count as text; parsed with Integer.parseInt during the final slot check and when the
     * reservation item is built.
     */
    private lateinit var mGuestCount: String

    // Special dates of the customer
    private var mBirthday: Long = 0
    private var mAnniversary: Long = 0

    private lateinit var mDialogHelper: AlertDialogHelper

    /**
     * Payment receiver, registered with the activity only while non-null.
     * destroyInstamojoListeners unregisters and clears it, and callInstamojoPay registers only
     * when it is null, so it is not registered twice.
     */
    private var mInstamojoPay: InstamojoPay? = null
    private var mInstapayListener: InstapayListener? = null

    /**
     * Keeps the guest count above zero. Typing 0 clears the field and shows a toast; the clearing
     * calls afterTextChanged again with empty text, which hides the tick icon.
     */
    private val customerCountTextWatcher = object : TextWatcher {

        override fun beforeTextChanged(s: CharSequence, start: Int, count: Int, after: Int) {

        }

        override fun onTextChanged(s: CharSequence, start: Int, before: Int, count: Int) {

        }

        override fun afterTextChanged(cs: Editable) {
            if (cs.toString().length > 0) {
                if(Integer.parseInt(cs.toString())>0)
                    mCustomerCountValidIcon.visibility = View.VISIBLE
                else {
                    mCustomerCount.setText("")
                    Toast.makeText(mBaseView.context, mActivity.resources.getString(R.string.guest_count_zero), Toast.LENGTH_SHORT).show()
                }
            } else {
                mCustomerCountValidIcon.visibility = View.INVISIBLE
            }
        }
    }

    /**
     * initUI must run first, because the listeners attach to views it looks up.
     */
    init {
        initUI()
        initializeListeners()
    }

    /**
     * Looks up every view, wires the menu list, builds both dialogs, shows the outlet name and
     * starts loading the saved customer details. It ends on the progress screen, which stays up
     * until the controller answers.
     */
    private fun initUI() {
        mSelectedRestaurantName = mBaseView.findViewById<TextView>(R.id.selected_restaurant_name_text)
        mDateText = mBaseView.findViewById<View>(R.id.date_text) as TextView

        mTimeText = mBaseView.findViewById<View>(R.id.time_text) as TextView
        mStatusPendingText = mBaseView.findViewById(R.id.rsrv_response_pending) as TextView
        mStatusConfirmedText = mBaseView.findViewById(R.id.rsrv_response_confirmed) as TextView
        mStatusNotConfirmedText = mBaseView.findViewById(R.id.rsrv_response_not_confirmed) as TextView
        mResponsePaxCountText = mBaseView.findViewById(R.id.pax_count_text) as TextView
        mResponseDateTimeText = mBaseView.findViewById(R.id.date_and_time_text) as TextView
        mSuccessResponseText = mBaseView.findViewById(R.id.rsrv_response_text1) as TextView
        mFailureResponseText = mBaseView.findViewById(R.id.rsrv_response_text2) as TextView
        mResponseTextMessage = mBaseView.findViewById(R.id.rsrv_response_text3) as TextView

        mSubtotalText = mBaseView.findViewById<TextView>(R.id.sub_total_text)
        mGrandTotalText = mBaseView.findViewById<TextView>(R.id.grand_total_text)

        mTryAgainText = mBaseView.findViewById<TextView>(R.id.try_again_text)
        mRetryText = mBaseView.findViewById<TextView>(R.id.retry)
        mValidationErrorText = mBaseView.findViewById<TextView>(R.id.validation_error_text)
        mProgessBarText = mBaseView.findViewById(R.id.rsrv_pb_txt) as TextView

        mEstCostText = mBaseView.findViewById<TextView>(R.id.get_an_est_cost_text)

        mCustomerName = mBaseView.findViewById<EditText>(R.id.customer_name)
        mCustomerPhone = mBaseView.findViewById<EditText>(R.id.customer_phone)
        mCustomerEmail = mBaseView.findViewById<EditText>(R.id.customer_email)
        mCustomerComments = mBaseView.findViewById<EditText>(R.id.customer_comments)
        mCustomerCount = mBaseView.findViewById<EditText>(R.id.customer_count)

        mGotoHome = mBaseView.findViewById<Button>(R.id.goto_home_button)
        mReserve = mBaseView.findViewById<Button>(R.id.submit)

        mRsrvProgressBarLayout = mBaseView.findViewById(R.id.progress_bar_layout) as LinearLayout

        mInputLayout = mBaseView.findViewById(R.id.reserve_a_table_input_layout) as LinearLayout
        mResponseLayout = mBaseView.findViewById<LinearLayout>(R.id.rsrv_response_layout)

        mNoInternetLayout = mBaseView.findViewById(R.id.no_internet_layout) as LinearLayout

        mSelectRestaurantLayout = mBaseView.findViewById(R.id.select_restaurant_layout) as LinearLayout

        mDateTextLayout = mBaseView.findViewById(R.id.date_text_layout) as LinearLayout
        mTimeTextLayout = mBaseView.findViewById(R.id.time_text_layout) as LinearLayout
        mInputView = mBaseView.findViewById(R.id.input_view) as LinearLayout

        mTaxesLayout = mBaseView.findViewById(R.id.taxes_layout) as LinearLayout
        mCostEstimationLayout = mBaseView.findViewById(R.id.cost_estimation_layout) as LinearLayout

        mMenuProgressBarLayout = mBaseView.findViewById(R.id.menu_pb_layout) as LinearLayout
        mMenuLayout = mBaseView.findViewById<LinearLayout>(R.id.menu_layout)
        mNoInternetTextLayout = mBaseView.findViewById(R.id.no_internet_text_layout) as LinearLayout

        mResponseIcon = mBaseView.findViewById(R.id.rsrv_response_icon) as ImageView
        mCustomerCountValidIcon = mBaseView.findViewById<ImageView>(R.id.cust_count_valid_icon)

        mMenuProgress = mBaseView.findViewById<DotsProgressBar>(R.id.dotsProgressBar)

        mNavigationIndicatorArrow = mBaseView.findViewById<ImageView>(R.id.navigation_indicator)

        mMenuListView = mBaseView.findViewById<View>(R.id.menu_list) as RecyclerView
        mScrollView = mBaseView.findViewById<ScrollView>(R.id.reservation_scroll_view)

        mReservationMenuAdapter = ReservationMenuAdapter(mActivity, menuList, this)
        mMenuListView.adapter = mReservationMenuAdapter
        mMenuListView.setLayoutManager(LinearLayoutManager(mActivity))
        mMenuProgress.setDotsCount(3)
        // Nested scrolling is off so the list moves with the outer ScrollView rather than
        // scrolling on its own.
        mMenuListView.setNestedScrollingEnabled(false)
        mMenuListView.setHasFixedSize(false)
        mMenuListView.setFocusable(false)

        mSelectedRestaurantName.setSelected(true)

        initializeTimeDialog()
        initializeRestaurantClosedPopup()

        checkForCostEstimationEnabling()

        getSelectedRestaurant()

        // Runs on the database thread; the name, phone and email appear in the form later, when
        // the thread posts them back.
        setValuesFromDB()

        showProgressScreen(mActivity.resources.getString(R.string.checking_slots))
    }

    private fun initializeListeners() {
        // Opens the outlet chooser only when an outlet is selected and the config has restaurant
        // names; with no outlet selected it goes home.
        mSelectRestaurantLayout.setOnClickListener(View.OnClickListener { v ->
            Utils.hideSoftKeyboard(v)
            if (FenviZaApplication.placeSpinner != -1) {
                val b2cCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
                if (b2cCategoryResult != null && b2cCategoryResult.restNames != null) {
                    (mBaseView.context as HomeScreenActivity).navigateToOutletFragment("RESERVATION_FRAGMENT_TAG", 1)
                }
            } else {
                gotoHomeScreenFragment()
            }
        })

        // Builds a new picker on each tap. It starts at the current date fields and allows only
        // the server's today through the same date one year later.
        mDateTextLayout.setOnClickListener(View.OnClickListener { v ->
            mDatePickerDialog = DatePickerDialog.newInstance(
                    this@AddReservationBaseUI, mYear, mMonth, mDay)
            val minDate = Calendar.getInstance()
            minDate.setTimeInMillis(FenviZaApplication.getInstance().serverTime)
            val maxDate = Calendar.getInstance()
            maxDate.setTimeInMillis(FenviZaApplication.getInstance().serverTime)
            maxDate.set(Calendar.YEAR, maxDate.get(Calendar.YEAR) + 1)
            mDatePickerDialog.setMinDate(minDate)
            mDatePickerDialog.setMaxDate(maxDate)
            mDatePickerDialog.setThemeDark(false)
            mDatePickerDialog.vibrate(false)
            mDatePickerDialog.show(mActivity.fragmentManager, "Datepickerdialog")
        })

        // The time dialog needs a date first, and is refused while a menu load for the previous
        // slot is still pending.
        mTimeTextLayout.setOnClickListener(View.OnClickListener { v ->
            if (!mIsDateSet) {
                Toast.makeText(mBaseView.context, mActivity.resources.getString(R.string.rsrv_date), Toast.LENGTH_SHORT).show()
            } else if (hasrequestedForMenu && mCostEstimationLayout.visibility == View.VISIBLE) {
                Toast.makeText(mActivity, "Fetching Menu... Please wait...", Toast.LENGTH_SHORT).show()
            } else {
                // Rebuilds the labels without preselecting a slot, so the dialog lists only slots
                // still open on the chosen day. With none left, the build shows the closed popup
                // and the dialog stays shut.
                buildReservationTimingsArray(false)
                val listview = mTimeDialog.findViewById(R.id.dialoglist) as ListView
                listview.adapter = ArrayAdapter(mActivity, android.R.layout.simple_list_item_single_choice, android.R.id.text1, mStringTimingsArray)
                listview.onItemClickListener = AdapterView.OnItemClickListener { adapterView, view, position, id ->
                    mHour = mFilteredTimingsArray[position] / 100
                    mMin = mFilteredTimingsArray[position] % 100
                    val cal = Calendar.getInstance()
                    cal.setTimeInMillis(FenviZaApplication.getInstance().serverTime)
                    // Rejects a slot already passed by server time on the same day and month. At
                    // 14:10, 1430 is accepted; 1400 is refused (same hour, minute 10 > 0), and so
                    // is 1200 (hour 12 < 14).
                    if (!(mHour < cal.get(Calendar.HOUR_OF_DAY) && mDay == cal.get(Calendar.DAY_OF_MONTH) && mMonth == cal.get(Calendar.MONTH) || mHour == cal.get(Calendar.HOUR_OF_DAY) && cal.get(Calendar.MINUTE) > mMin && mDay == cal.get(Calendar.DAY_OF_MONTH) && mMonth == cal.get(Calendar.MONTH))) {
                        // Finds the slot's place in the full list. With slots 1200, 1430, 1830 and
                        // 2130 and only the last two listed, picking the first listed gives
                        // position 2.
                        val timingsSize = mTimingsArray.size
                        for (j in 0..timingsSize-1) {
                            if (mHour == mTimingsArray[j] / 100 && mMin == mTimingsArray[j] % 100) {
                                mSelectedTimingPos = j
                                break
                            }
                        }
                        val item = listview.getItemAtPosition(position) as String
                        mTimeText.text = item
                        // A new slot can change the menu, so it is fetched again and the time
                        // picker stays locked until it arrives.
                        if (FenviZaConstant.isCostEstimationEnabled) {
                            checkForCostEstimationEnabling()
                            hasrequestedForMenu = true
                            mIAddReservationController.getMenuForTimeSlot(mSelectedTimingPos)
                        }

                        // Re-checks the new slot against the booking counts already fetched for
                        // this day, without sending a new request.
                        if (Utils.isPayAndReserveEnabledOutlet()) {
                            onBookingSlotResponse(false)
                        }
                        mTimeDialog.dismiss()
                    } else {
                        mHour = 0
                        mMin = 0
                        Toast.makeText(mBaseView.context, mActivity.resources.getString(R.string.rsrv_future_time), Toast.LENGTH_SHORT).show()
                        mTimeDialog.dismiss()
                        mTimeText.text = ""
                    }
                }
                if (mStringTimingsArray.size > 0)
                    mTimeDialog.show()

            }
        })

        // Let the comments box scroll inside the outer scroll view
        mCustomerComments.setOnTouchListener { v, event ->
            v.parent.requestDisallowInterceptTouchEvent(true)
            // Hands touch handling back to the parent once the finger lifts. Returning false lets
            // the EditText keep its own handling of the event.
            if (event.action and MotionEvent.ACTION_MASK == MotionEvent.ACTION_UP) {
                v.parent.requestDisallowInterceptTouchEvent(false)
            }
            false
        }

        mCustomerCount.addTextChangedListener(customerCountTextWatcher)

        mGotoHome.setOnClickListener { gotoHomeScreenFragment() }

        mInputView.setOnClickListener { v -> Utils.hideSoftKeyboard(v) }

        // Retry for the menu area's no-internet message. It asks again for the menu and, for
        // pay-and-reserve outlets, for the day's slot availability.
        mTryAgainText.setOnClickListener { v ->
            if (FenviZaConstant.isCostEstimationEnabled) {
                checkForCostEstimationEnabling()
                mIAddReservationController.getMenuForTimeSlot(mSelectedTimingPos)
                mMenuProgress.visibility = View.VISIBLE
                mNoInternetTextLayout.visibility = View.GONE
            }
            if (Utils.isPayAndReserveEnabledOutlet()) {
                showProgressScreen(mActivity.resources.getString(R.string.checking_slots))
                mIAddReservationController.getBookingSlotAvailability(selectedCalenderDate.time, false)
            }
        }

        // Retry on the full no-internet screen restarts from the server-time request.
        mRetryText.setOnClickListener { v ->
            showProgressScreen(mActivity.resources.getString(R.string.checking_slots))
            mIAddReservationController.getServerTime()
        }

        // Form values are copied first, because the name and guest-count checks and the booking
        // itself read the copies.
        mReserve.setOnClickListener { v ->
            fillVariablesWithUiValues()
            if (checkForValidInputData()) {
                Utils.hideSoftKeyboard(v)
                if (Utils.isInternetAvailable(mActivity)) {
                    val dialogListener = object : AlertDialogHelper.AlertDialogListener {
                        override fun onPositiveButtonClicked() {
                            // Pay-and-reserve outlets recheck availability with the final flag
                            // set, and the booking is made in the final-check branch of
                            // onBookingSlotResponse. Other outlets book straight away, with no
                            // menu items and no payment id.
                            if (Utils.isPayAndReserveEnabledOutlet()) {
                                showProgressScreen(mActivity.resources.getString(R.string.checking_slot_availability))
                                mIAddReservationController.getBookingSlotAvailability(selectedCalenderDate.time, true)
                            } else {
                                showProgressScreen(mActivity.resources.getString(R.string.booking_table))
                                // launch with no context runs the build and submit on the
                                // coroutine library's default pool rather than on the UI thread.
                                launch {
                                    val addReservationItem = buildReservationItem()
                                    addReservationItem.toCheckDuplicate = false
                                    addReservationItem.items = ArrayList()
                                    addReservationItem.paymentId = ""
                                    mIAddReservationController.addReservationItem(addReservationItem)
                                }
                            }
                        }
                    }
                    // A new confirmation dialog is built on every press; only the positive button
                    // continues.
                    mDialogHelper = AlertDialogHelper(activity, mActivity.resources.getString(R.string.rsrv_confirm), mActivity.resources.getString(android.R.string.yes),
                            mActivity.resources.getString(android.R.string.no), dialogListener)
                    mDialogHelper.build()
                    mDialogHelper.show()
                } else {
                    Toast.makeText(mActivity, mActivity.resources.getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    /**
     * Stores the controller and starts by requesting the server time. The date logic in this class
     * reads FenviZaApplication's serverTime.
     */
    override fun setController(mIAddReservationController: IAddReservationController) {
        this.mIAddReservationController = mIAddReservationController
        mIAddReservationController.getServerTime()
    }

    /**
     * The chosen date at local midnight; this is the day sent with slot availability requests.
     */
    override val selectedCalenderDate: Calendar
        get() {
            val monthCalender = Calendar.getInstance()
            monthCalender.set(Calendar.YEAR, mYear)
            monthCalender.set(Calendar.MONTH, mMonth)
            monthCalender.set(Calendar.DAY_OF_MONTH, mDay)
            monthCalender.set(Calendar.HOUR_OF_DAY, 0)
            monthCalender.set(Calendar.MINUTE, 0)
            monthCalender.set(Calendar.SECOND, 0)
            monthCalender.set(Calendar.MILLISECOND, 0)
            return monthCalender
        }

    /**
     * Defaults to today by server time. If today is not a holiday, it builds the slots with the
     * first open one preselected and then sets up Reserve for the outlet type. On a holiday it
     * stops after the closed-day handling.
     */
    override fun initiateReservationFlow() {

        setCurrentDate()

        val now = Calendar.getInstance()
        now.setTimeInMillis(FenviZaApplication.getInstance().serverTime)
        // Midnight of today, so that it matches the holiday dates
        now.set(Calendar.HOUR_OF_DAY, 0)
        now.set(Calendar.MINUTE, 0)
        now.set(Calendar.SECOND, 0)
        now.set(Calendar.MILLISECOND, 0)
        // The same holiday check also runs inside setCurrentDate, for the same midnight.
        if (isRestaurantOpenForTheDay(now)) {
            buildReservationTimingsArray(true)
            val b2cCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
            checkIfPayAndReserveOutlet(b2cCategoryResult)
        }
    }

    /**
     * Fills the guest and date-time lines, then shows failure, starts payment, or shows success.
     */
    override fun displayResponseScreen(hasError: Boolean, reservedDateInMillis: Long, guestCount: Int, isDuplicateCheck: Boolean) {
        mResponsePaxCountText.setText(Utils.getPaxString(guestCount))
        mResponseDateTimeText.setText(Utils.getReservationDateAndTimeString(reservedDateInMillis))
        // The failure message names the date from reservedDateInMillis, and only the not-confirmed
        // status is shown.
        if (hasError) {
            val errorMessage = mActivity.resources.getString(R.string.rsrv_failed,
                    Utils.convertToDate(reservedDateInMillis))
            mResponseIcon.setImageDrawable(mActivity.resources.getDrawable(R.drawable.rsrv_not_confirmed_icon))
            mResponseTextMessage.text = errorMessage
            mSuccessResponseText.setVisibility(View.GONE)
            mFailureResponseText.setVisibility(View.VISIBLE)
            mStatusPendingText.setVisibility(View.GONE)
            mStatusConfirmedText.setVisibility(View.GONE)
            mStatusNotConfirmedText.setVisibility(View.VISIBLE)
            showResponseScreen()
        } else {
            // A successful duplicate check does not end the flow. Payment for mGrandTotal starts,
            // and only its success callback books again with the payment id. This happens only
            // while the reservation fragment is still visible; otherwise nothing changes on
            // screen.
            if (isDuplicateCheck) {
                val fragment = mActivity.supportFragmentManager.findFragmentByTag("RESERVATION_FRAGMENT_TAG")
                if (fragment is AddReservationFragment && fragment.isVisible) {
                    Toast.makeText(mActivity, mActivity.resources.getString(R.string.redirection_pb), Toast.LENGTH_LONG).show()
                    val decimalFormat = DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                    // The amount is formatted with the app's decimal pattern and sent as text.
                    val orderAmount = decimalFormat.format(mGrandTotal)
                    callInstamojoPay(mEmailTxt, mPhnoTxt, orderAmount, "Table Reservation", mNameTxt)
                }
            } else {
                mResponseIcon.setImageDrawable(mActivity.resources.getDrawable(R.drawable.rsrv_confirmed_icon))
                val successMessage: String
                // Pay-and-reserve outlets report the booking as confirmed; other outlets report it
                // as pending.
                if (Utils.isPayAndReserveEnabledOutlet()) {
                    successMessage = mActivity.resources.getString(R.string.rsrv_confirmed)
                    mStatusPendingText.setVisibility(View.GONE)
                    mStatusConfirmedText.setVisibility(View.VISIBLE)
                } else {
                    successMessage = mActivity.resources.getString(R.string.rsrv_pending)
                    mStatusPendingText.setVisibility(View.VISIBLE)
                    mStatusConfirmedText.setVisibility(View.GONE)
                }
                mResponseTextMessage.text = successMessage
                mSuccessResponseText.setVisibility(View.VISIBLE)
                mFailureResponseText.setVisibility(View.GONE)
                mStatusNotConfirmedText.setVisibility(View.GONE)
                showResponseScreen()
            }
        }
    }

    /**
     * Keeps the form usable but swaps the menu for the no-internet text and its try-again link.
     */
    override fun showNoInternetResponse() {
        mMenuProgressBarLayout.visibility = View.VISIBLE
        mNoInternetTextLayout.visibility = View.VISIBLE
        mMenuProgress.visibility = View.GONE
        mMenuLayout.visibility = View.GONE
        showInputScreen()
    }

    /**
     * Replaces the whole screen with the no-internet layout, whose retry restarts from server
     * time. Every other layout and the Reserve button are hidden.
     */
    override fun showNoInternetLayout() {
        (mActivity as HomeScreenActivity).setDrawerState(true)
        mMenuProgressBarLayout.visibility = View.GONE
        mNoInternetTextLayout.visibility = View.GONE
        mMenuProgress.visibility = View.GONE
        mMenuLayout.visibility = View.GONE
        mInputLayout.visibility = View.GONE
        mNoInternetLayout.visibility = View.VISIBLE
        mResponseLayout.visibility = View.GONE
        mRsrvProgressBarLayout.visibility = View.GONE
        mReserve.visibility = View.GONE
    }

    /**
     * Clears the form for a new booking and reloads name, phone and email from the database.
     */
    override fun resetUIValues() {
        setValuesFromDB()
        mCustomerComments.setText("")
        mCustomerCount.setText("")
        resetDateAndTime()
        mCommentsTxt = ""
    }

    /**
     * The chained assignments zero the time and all three date fields, so the date and time checks
     * fail until new ones are picked.
     */
    private fun resetDateAndTime() {
        mTimeText.text = ""
        mDateText.text = ""
        mMin = 0
        mHour = mMin
        mDay = mHour
        mMonth = mDay
        mYear = mMonth
        mIsDateSet = false
    }

    /**
     * Runs after an outlet is chosen: shows its name, sets the outlet selector for one or many
     * outlets, and restarts from the server-time request. If no outlet is selected, or its tabs
     * value lacks the lowest bit, the user is sent home.
     */
    override fun setSelectedRestaurant() {
        if (FenviZaApplication.placeSpinner != -1) {
            val b2cCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
            if (b2cCategoryResult != null && b2cCategoryResult.restNames != null) {
                if (b2cCategoryResult.tabs.get(FenviZaApplication.placeSpinner) and 1 == 1) {
                    mSelectedRestaurantName.setText(b2cCategoryResult.restNames.get(FenviZaApplication.placeSpinner)
                            + ", " + b2cCategoryResult.cities.get(FenviZaApplication.placeSpinner))
                    checkForSingleOutlet(b2cCategoryResult)
                    // Destroy the instamojo listeners for fresh bookings
                    destroyInstamojoListeners()
                    showProgressScreen(mActivity.resources.getString(R.string.checking_slots))

                    mIAddReservationController.getServerTime()
                } else {
                    gotoHomeScreenFragment()
                }
            }
        } else {
            gotoHomeScreenFragment()
        }
    }

    /**
     * Merges every menu group except the one keyed "RECOMMENDED" into one list, shows it, ends the
     * loading state and recomputes the totals.
     */
    override fun setMenuList(menu_map: Map<String, ArrayList<Menu>>) {
        menuList.clear()

        for ((key, value) in menu_map) {
            if(key != "RECOMMENDED"){
                menuList.addAll(value)
            }
        }

        mReservationMenuAdapter.setItems(menuList)
        hideMenuPGLayout()
        hasrequestedForMenu = false
        calculateTotal()
    }

    override fun showMenuPGLayout() {
        // Here show backend fetching layout
        mMenuProgressBarLayout.visibility = View.VISIBLE
        mMenuLayout.visibility = View.GONE
    }

    override fun hideMenuPGLayout() {
        mMenuProgressBarLayout.visibility = View.GONE
        mMenuLayout.visibility = View.VISIBLE
        hasrequestedForMenu = false
    }

    /**
     * Compares the chosen slot's limit with the controller's count for that slot's timing string.
     * The input screen comes back first, so the button state set below is what the user sees.
     */
    override fun onBookingSlotResponse(isFinalCheck: Boolean) {
        if (FenviZaApplication.placeSpinner != -1) {
            val b2cCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
            val selectedRestaurantAvailableBudget = b2cCategoryResult.bookingSlotLimit.get(FenviZaApplication.placeSpinner).get(mSelectedTimingPos)
            val bookingSlotMap = mIAddReservationController.getmBookingSlotMap()
            showInputScreen()
            // A slot with no room left disables Reserve. With a limit of 20, a count of 20 gives 0
            // and is refused.
            if (selectedRestaurantAvailableBudget - (bookingSlotMap[b2cCategoryResult.timings[FenviZaApplication.placeSpinner].get(mSelectedTimingPos)] as Int) <= 0) {
                val errorMessage = mActivity.resources.getString(R.string.booking_slot_error)
                toggleReserveButton(false, errorMessage)
                mCostEstimationLayout.visibility = View.GONE
            } else if (isFinalCheck) {
                // With isFinalCheck set, this booking's guests count too. With limit 20 and count
                // 15, 4 guests leave 1 and go ahead, while 6 guests would leave -1 and are
                // refused. The booking then goes out with toCheckDuplicate true, no menu items and
                // no payment id.
                if (selectedRestaurantAvailableBudget - (bookingSlotMap[b2cCategoryResult.timings[FenviZaApplication.placeSpinner].get(mSelectedTimingPos)]?.plus(Integer.parseInt(mGuestCount)) as Int) >= 0) {
                    showProgressScreen(mActivity.resources.getString(R.string.booking_table))
                    launch {
                        val addReservationItem = buildReservationItem()
                        addReservationItem.toCheckDuplicate = true
                        addReservationItem.items = ArrayList()
                        addReservationItem.paymentId = ""
                        mIAddReservationController.addReservationItem(addReservationItem)
                    }
                } else {
                    // The message reports the seats left before this booking's guests, 5 in the
                    // example above.
                    val errorMessage = mActivity.resources.getString(R.string.booking_slot_avail_error,
                            "" + (selectedRestaurantAvailableBudget - (bookingSlotMap[b2cCategoryResult.timings[FenviZaApplication.placeSpinner].get(mSelectedTimingPos)] as Int)))
                    toggleReserveButton(false, errorMessage)
                    // The cost layout stays only while the day still has open slots.
                    mCostEstimationLayout.visibility = if (isRestaurantOpenForTheCurrentTime) View.VISIBLE else View.GONE
                }
            } else {
                // A non-final check only re-enables Reserve when the slot still has room.
                toggleReserveButton(true, "")
                mCostEstimationLayout.visibility = if (isRestaurantOpenForTheCurrentTime) View.VISIBLE else View.GONE
            }
        } else {
            gotoHomeScreenFragment()
        }
    }

    val activity: Activity
        get() = mActivity

    /**
     * Passes true to setDrawerState and unregisters any payment receiver, so the receiver does not
     * outlive the screen.
     */
    override fun onDestroy() {
        (mActivity as HomeScreenActivity).setDrawerState(true)
        destroyInstamojoListeners()
    }

    // Called when date is set
    override fun onDateSet(view: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        // A new date clears the time. The closed-day check below builds its message from these
        // fields, so they are set first.
        mIsDateSet = true
        mYear = year
        mMonth = monthOfYear
        mDay = dayOfMonth
        mHour = 0
        mMin = 0

        // Midnight of the picked day, to match the holiday values by exact millisecond.
        val cal = Calendar.getInstance()
        cal.set(Calendar.YEAR, mYear)
        cal.set(Calendar.MONTH, mMonth)
        cal.set(Calendar.DAY_OF_MONTH, mDay)
        cal.set(Calendar.HOUR_OF_DAY, 0)
        cal.set(Calendar.MINUTE, 0)
        cal.set(Calendar.SECOND, 0)
        cal.set(Calendar.MILLISECOND, 0)

        // On a holiday nothing below runs, so the date and time stay at "-" and Reserve stays
        // disabled.
        if (isRestaurantOpenForTheDay(cal)) {
            val date = dayOfMonth.toString() + "/" + (monthOfYear + 1) + "/" + year
            buildReservationTimingsArray(true)
            mDateText.text = date
            // An open day takes back the refusal a holiday picked before left on Reserve
            toggleReserveButton(true, "")
            // Pay-and-reserve outlets need the new day's booking counts before any slot can be
            // checked.
            if (Utils.isPayAndReserveEnabledOutlet()) {
                showProgressScreen(mActivity.resources.getString(R.string.checking_slots))
                mIAddReservationController.getBookingSlotAvailability(cal.time, false)
            }
        }
    }

    /**
     * Chosen date at the chosen hour and minute. Seconds and milliseconds are not set, so they
     * carry the current clock's values into the reservation time.
     */
    override fun getSelectedDateAndTime(): Calendar {
        val monthCalender = Calendar.getInstance()
        monthCalender.set(Calendar.YEAR, mYear)
        monthCalender.set(Calendar.MONTH, mMonth)
        monthCalender.set(Calendar.DAY_OF_MONTH, mDay)
        monthCalender.set(Calendar.HOUR_OF_DAY, mHour)
        monthCalender.set(Calendar.MINUTE, mMin)
        return monthCalender
    }

    /**
     * True when the last slot build left at least one label, meaning the day still has open slots.
     */
    private val isRestaurantOpenForTheCurrentTime: Boolean
        get() = mStringTimingsArray.size > 0

    // Check if restaurant is closed for the day
    private fun isRestaurantOpenForTheDay(cal: Calendar): Boolean {
        // Compares the given midnight with each holiday of the outlet by exact millisecond value.
        // On a match it shows the closed message from mDay, mMonth and mYear, clears date and
        // time, hides the cost layout and disables Reserve, then returns false. With no outlet
        // selected it goes home yet still returns true.
        if (FenviZaApplication.placeSpinner != -1) {
            val b2cCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
            if (b2cCategoryResult != null && b2cCategoryResult.holidays != null) {
                val holidaysList = b2cCategoryResult.holidays[FenviZaApplication.placeSpinner]
                for (holiday in holidaysList) {
                    if (holiday == cal.timeInMillis) {
                        Toast.makeText(mBaseView.context, mActivity.resources.getString(R.string.restaurant_closed, mDay.toString(), Utils.getMonthForInt(mMonth), mYear.toString()), Toast.LENGTH_SHORT).show()
                        mIsDateSet = false
                        mDateText.text = "-"
                        mTimeText.text = "-"
                        mCostEstimationLayout.visibility = View.GONE
                        val errorMessage = mActivity.resources.getString(R.string.restaurant_closed, mDay.toString(), Utils.getMonthForInt(mMonth), mYear.toString())
                        toggleReserveButton(false, errorMessage)
                        return false
                    }
                }
            }
        } else {
            gotoHomeScreenFragment()
        }
        return true
    }

    /*
	 * Name and phone no set from db
	 */
    private fun setValuesFromDB() {
        // Reads only the first customer row, on the database thread. The cursor is closed in every
        // case, and an SQLException leaves the form unchanged.
        DatabaseThread.execute {
            var cursor: Cursor? = null
            try {
                cursor = DatabaseWrapper.getInstance(mActivity).query("customer_table", null, null, null, null)
                if (cursor != null && cursor.moveToFirst()) {
                    val email = cursor.getString(cursor.getColumnIndex("vUserName"))
                    val phnno = cursor.getString(cursor.getColumnIndex("vPhoneNumber"))
                    val cname = cursor.getString(cursor.getColumnIndex("vCustomerName"))
                    mBirthday = cursor.getLong(cursor.getColumnIndex("iBirthdate"))
                    mAnniversary = cursor.getLong(cursor.getColumnIndex("iAnniversary"))
                    // Views may only be changed on the main thread, so the values are posted to
                    // its looper.
                    val handler = Handler(mActivity.mainLooper)
                    handler.post {
                        if (cname != null) {
                            mCustomerName.setText(cname)
                        }
                        if (phnno != null) {
                            // Drop the country code prefix
                            mCustomerPhone.setText(phnno.substring(BuildConfig.COUNTRY_CODE.length))
                        }
                        if (email != null) {
                            mCustomerEmail.setText(email)
                        }
                    }
                }
            } catch (e: SQLException) {
                e.printStackTrace()
            } finally {
                if (cursor != null)
                    cursor.close()
            }
        }
    }

    /**
     * Sets the date fields to today by server time and marks the date as chosen. The date text is
     * filled only when today is not a holiday.
     */
    private fun setCurrentDate() {
        val c = Calendar.getInstance()
        c.setTimeInMillis(FenviZaApplication.getInstance().serverTime)
        mDay = c.get(Calendar.DAY_OF_MONTH)
        mMonth = c.get(Calendar.MONTH)
        mYear = c.get(Calendar.YEAR)
        mIsDateSet = true
        val now = Calendar.getInstance()
        now.setTimeInMillis(FenviZaApplication.getInstance().serverTime)
        now.set(Calendar.HOUR_OF_DAY, 0)
        now.set(Calendar.MINUTE, 0)
        now.set(Calendar.SECOND, 0)
        now.set(Calendar.MILLISECOND, 0)
        if (isRestaurantOpenForTheDay(now)) {
            val sdf = SimpleDateFormat("dd/MM/yyyy")
            val currentDate = sdf.format(c.time)
            mDateText.text = currentDate
        }
    }

    /**
     * Check if single outlet and enable disable the UI accordingly
     */
    private fun checkForSingleOutlet(b2cConfigResult: FenviZaJSONParser.B2CconfigResults) {
        // When FenviZaUtility reports a single outlet, the outlet selector is locked and its arrow
        // hidden.
        if (FenviZaUtility.checkIfSingleOutlet(b2cConfigResult, 1)) {
            mSelectRestaurantLayout.isEnabled = false
            mSelectRestaurantLayout.isFocusable = false
            mNavigationIndicatorArrow.visibility = View.GONE
        } else {
            mSelectRestaurantLayout.isEnabled = true
            mSelectRestaurantLayout.isFocusable = true
            mNavigationIndicatorArrow.visibility = View.VISIBLE
        }
    }

    /**
     * Builds the time slots for the chosen day. The outlet's timings, or four fixed ones when the
     * config has none, become numbers; slots already passed today are dropped; the rest become
     * 12-hour labels. With setTimeText the first open slot is preselected. If no slot is open, the
     * time shows "-", or the closed popup appears when called from the time picker.
     */
    private fun buildReservationTimingsArray(setTimeText: Boolean) {
        if (FenviZaApplication.placeSpinner != -1) {
            val date = Date()
            val timeCal = Calendar.getInstance()
            timeCal.setTimeInMillis(FenviZaApplication.getInstance().serverTime)
            // The "k" pattern counts hours from 1 to 24, so the midnight hour reads "24". It is
            // turned into "00" so that times just after midnight compare below the slots.
            var currentTime = SimpleDateFormat("kkmm").format(date)
            if (currentTime.startsWith("24")) {
                currentTime = currentTime.replace("24", "00")
            }
            val b2cCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
            mStringTimingsArray = ArrayList()
            if (b2cCategoryResult != null && b2cCategoryResult.timings != null) {
                // The outlet's list is only read here; the labels later go into a new list.
                mStringTimingsArray = b2cCategoryResult.timings[FenviZaApplication.placeSpinner] as ArrayList<String>
            } else {
                mStringTimingsArray.add("1200")
                mStringTimingsArray.add("1430")
                mStringTimingsArray.add("1830")
                mStringTimingsArray.add("2130")
            }
            var max_size = 0
            mFilteredTimingsArray = ArrayList()
            mTimingsArray = ArrayList()
            var i = 0
            val size = mStringTimingsArray.size
            while (i < size) {
                // A timing that is not a number ends the build early, leaving the raw strings in
                // mStringTimingsArray and no filtered slots.
                try {
                    mTimingsArray.add(Integer.parseInt(mStringTimingsArray[i]))
                } catch (e: NumberFormatException) {
                    e.printStackTrace()
                    return
                }

                i++
            }

            // Slots are dropped only on the server's today, when they are at or before the current
            // HHmm. At 1500, 1430 is dropped and 1830 stays.
            if (mDay == timeCal.get(Calendar.DAY_OF_MONTH) && mMonth == timeCal.get(Calendar.MONTH) && mYear == timeCal.get(Calendar.YEAR)) {
                val timSize = mStringTimingsArray.size
                for (j in 0..timSize - 1) {
                    // Calculate filtered seating time
                    if (mStringTimingsArray[j].toInt() > currentTime.toInt()) {
                        mFilteredTimingsArray.add(Integer.parseInt(mStringTimingsArray[j]))
                        max_size++
                    }
                }
            } else {
                val timSize = mStringTimingsArray.size
                for (j in 0..timSize - 1) {
                    mFilteredTimingsArray.add(Integer.parseInt(mStringTimingsArray[j]))
                    max_size++
                }
            }

            // filtered_array ends up matching mFilteredTimingsArray, because max_size counts every
            // slot added to it.
            val filtered_array = ArrayList<Int>()
            for (j in 0..max_size - 1) {
                filtered_array.add(mFilteredTimingsArray[j])
            }

            mStringTimingsArray = ArrayList()
            val fil_size = filtered_array.size
            for (j in 0..fil_size - 1) {
                // Minute 0 becomes "00"; hours past 12 have 12 taken off, and 12 itself stays. So
                // 1200 reads "12 : 00 PM" and 1830 reads "6 : 30 PM".
                var s = (filtered_array[j] % 100).toString() + ""
                s = if (s.equals("0")) "00" else s
                // For conversions
                val hh = filtered_array[j] / 100
                if (hh >= 12) {
                    if (hh == 12)
                        mStringTimingsArray.add(Integer.toString(12) + " : " + s + " " + "PM")
                    else
                        mStringTimingsArray.add(Integer.toString(hh % 12) + " : " + s + " " + "PM")
                } else {
                    mStringTimingsArray.add(Integer.toString(hh) + " : " + s + " " + "AM")
                }
            }

            if (mStringTimingsArray.size > 0) {
                if (setTimeText) {
                    mTimeText.text = mStringTimingsArray[0]
                    mHour = mFilteredTimingsArray[0] / 100
                    mMin = mFilteredTimingsArray[0] % 100
                }
                // Maps the current hour and minute back to a position in the full list. When
                // nothing was preselected, this uses the time already chosen.
                for (t in mTimingsArray.indices) {
                    if (mHour == mTimingsArray[t] / 100) {
                        if (mMin == mTimingsArray[t] % 100) {
                            mSelectedTimingPos = t
                            break
                        }
                    }
                }

                // A pay-and-reserve outlet takes its guest count from the pre-order menu
                if (FenviZaConstant.isCostEstimationEnabled || Utils.isPayAndReserveEnabledOutlet()) {
                    // Only the preselecting build fetches the menu; the time dialog fetches it
                    // itself when a slot is picked.
                    if (setTimeText) {
                        checkForCostEstimationEnabling()
                        mIAddReservationController.getMenuForTimeSlot(mSelectedTimingPos)
                    }
                }
            } else {
                // With no open slot, the time is reset to the no-time value.
                mHour = 0
                mMin = 0
                if (FenviZaConstant.isCostEstimationEnabled) {
                    if (setTimeText) {
                        mCostEstimationLayout.visibility = View.GONE
                    }
                }
                if (setTimeText) {
                    mTimeText.text = "-"
                } else {
                    showRestaurantClosedPopup()
                }
            }
        } else {
            gotoHomeScreenFragment()
        }
    }

    /**
     * Builds billing rows from the billing table. For pay-and-reserve outlets it starts with an
     * outlet offer named "Spl Offer". On SQLException the list keeps whatever was added before the
     * failure.
     */
    internal fun calculateTaxes(): ArrayList<Billing> {
        val b2cCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
        var billingList: ArrayList<Billing> = ArrayList()
        var billingCursor: Cursor? = null
        try {
            billingCursor = DatabaseWrapper.getInstance(mActivity).query("billing_table", null, null, null, null)
            if (billingCursor != null) {
                billingList = ArrayList()

                if (FenviZaApplication.placeSpinner != -1) {
                    if (Utils.isPayAndReserveEnabledOutlet()) {
                        if (b2cCategoryResult.discount.size > 0) {
                            // An outlet discount of -1 adds no offer row.
                            if (b2cCategoryResult.discount.get(FenviZaApplication.placeSpinner) != -1) {
                                billingList.add(Billing("Spl Offer", b2cCategoryResult.discount.get(FenviZaApplication.placeSpinner).toDouble()))
                            }
                        }
                    }
                }
                if (billingCursor.moveToFirst()) {
                    while (!billingCursor.isAfterLast) {
                        val name = billingCursor.getString(billingCursor.getColumnIndex("vName"))
                        var value = billingCursor.getDouble(billingCursor.getColumnIndex("iValue"))
                        // With the DC_CHECK preference on, the delivery threshold and delivery
                        // charge values come from stored preferences instead of the table.
                        if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK) && name.equals("DeliveryChargeThreshold", ignoreCase = true)) {
                            value = java.lang.Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_THRESHOLD))
                        }
                        if (FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.DC_CHECK) && name.equals("Delivery Charge", ignoreCase = true)) {
                            value = java.lang.Double.parseDouble(FenviZaApplication.getInstance().getSharedPreferenceItem(FenviZaConstant.DELIVERY_CHARGE))
                        }
                        billingList.add(Billing(name, value))

                        billingCursor.moveToNext()
                    }
                }
            }
        } catch (e: SQLException) {
            e.printStackTrace()
        } finally {
            if (billingCursor != null)
                billingCursor.close()
        }
        return billingList
    }

    /**
     * Replaces the content with the home fragment, sets the title back to the app name and clears
     * the subtitle. Used whenever no outlet is selected or the outlet cannot take reservations
     * here.
     */
    private fun gotoHomeScreenFragment() {
        (mBaseView.context as HomeScreenActivity).setTitle(R.string.app_name)
        (mBaseView.context as HomeScreenActivity).replaceContentFragment(HomeScreenFragment.newInstance(), "HOME_FRAGMENT_TAG")
        var actionBar: ActionBar? = (mBaseView.context as HomeScreenActivity).supportActionBar
        actionBar?.title = (mBaseView.context as HomeScreenActivity).resources.getString(R.string.app_name)
        actionBar = (mBaseView.context as HomeScreenActivity).supportActionBar
        actionBar?.subtitle = ""
    }

    /**
     * Shows the cost estimation area only when FenviZaConstant.isCostEstimationEnabled is on.
     */
    private fun checkForCostEstimationEnabling() {
        if (FenviZaConstant.isCostEstimationEnabled) {
            mCostEstimationLayout.visibility = View.VISIBLE
        } else {
            mCostEstimationLayout.visibility = View.GONE
        }
    }

    /**
     * Shows "name, city" of the selected outlet and sets the selector's state; with no outlet
     * selected it goes home.
     */
    private fun getSelectedRestaurant() {
        if (FenviZaApplication.placeSpinner != -1) {
            val b2cCategoryResult = FenviZaApplication.getInstance().b2cCategoryResult
            if (b2cCategoryResult != null && b2cCategoryResult.restNames != null) {
                mSelectedRestaurantName.setText(b2cCategoryResult.restNames.get(FenviZaApplication.placeSpinner)
                        + ", " + b2cCategoryResult.cities.get(FenviZaApplication.placeSpinner))

                checkForSingleOutlet(b2cCategoryResult)
            }
        } else {
            gotoHomeScreenFragment()
        }
    }

    /**
     * Pay-and-reserve outlets hide the guest count row, label the cost area with the outlet's
     * guest limit, and wait on the progress screen for slot availability. Other outlets show the
     * guest field and the input screen.
     */
    private fun checkIfPayAndReserveOutlet(b2cCategoryResult : FenviZaJSONParser.B2CconfigResults) {
        if (FenviZaApplication.placeSpinner != -1) {
            if (Utils.isPayAndReserveEnabledOutlet()) {
                mReserve.setText(mActivity.resources.getString(R.string.pay_and_reserve))

                // The guest field's whole parent row is hidden, not only the field.
                val costEstLayout = mCustomerCount.parent as LinearLayout
                costEstLayout.visibility = View.GONE

                mEstCostText.setText(mActivity.resources.getString(R.string.select_guest_count, "" + b2cCategoryResult.paxLimit.get(FenviZaApplication.placeSpinner)))

                showProgressScreen(mActivity.resources.getString(R.string.checking_slots))
                mIAddReservationController.getBookingSlotAvailability(selectedCalenderDate.time, false)
            } else {
                mReserve.setText(mActivity.resources.getString(R.string.reserve_a_table))

                val costEstLayout = mCustomerCount.parent as LinearLayout
                costEstLayout.visibility = View.VISIBLE

                mEstCostText.setText(mActivity.resources.getString(R.string.get_an_estimated_cost))

                showInputScreen()
            }
        } else {
            gotoHomeScreenFragment()
        }
    }

    /**
     * The guest count comes from the number of selected menu items for pay-and-reserve outlets,
     * and from the typed field otherwise.
     */
    private fun fillVariablesWithUiValues() {
        mNameTxt = mCustomerName.text.toString()
        mPhnoTxt = mCustomerPhone.text.toString()
        mEmailTxt = mCustomerEmail.text.toString()
        mCommentsTxt = mCustomerComments.text.toString()

        if (Utils.isPayAndReserveEnabledOutlet()) {
            mGuestCount = "" + Utils.getSelectedMenuItemsCount(mReservationMenuAdapter.items)
        } else {
            mGuestCount = mCustomerCount.text.toString()
        }
    }

    /**
     * Runs every check and keeps only the message of the last one that fails. With an empty name
     * and no time chosen, the time message is shown.
     */
    private fun checkForValidInputData(): Boolean {
        var errorMsg = ""
        if (mNameTxt.isEmpty()) {
            errorMsg = mActivity.resources.getString(R.string.username_empty)
        }
        if (mNameTxt.length > 199) {
            errorMsg = mActivity.resources.getString(R.string.username_maxlimit)
        }
        if (!StringTools.isValidPhoneNo(mCustomerPhone.text.toString())) {
            errorMsg = mActivity.resources.getString(R.string.phone_no_invalid_account_reg)
        }
        if (!StringTools.isValidEmail(mCustomerEmail.text.toString())) {
            errorMsg = mActivity.resources.getString(R.string.email_invalid_account_reg)
        }
        if (Utils.isPayAndReserveEnabledOutlet()) {
            if (Utils.getSelectedMenuItemsCount(mReservationMenuAdapter.items) == 0) {
                errorMsg = mActivity.resources.getString(R.string.guest_select_count_invalid)
            }
        }
        if (!Utils.isPayAndReserveEnabledOutlet()) {
            if (!StringTools.isValidGuestCount(mCustomerCount.text.toString())) {
                errorMsg = mActivity.resources.getString(R.string.guest_count_invalid)
            }
        }
        if (!mIsDateSet) {
            errorMsg = mActivity.resources.getString(R.string.rsrv_date)
        }
        // 0:00 counts as no time, matching how resets and closed days clear the slot.
        if (mHour == 0 && mMin == 0) {
            errorMsg = mActivity.resources.getString(R.string.rsrv_time)
        }

        val cal = Calendar.getInstance()
        cal.setTimeInMillis(FenviZaApplication.getInstance().serverTime)
        // A slot already passed by server time today is rejected and cleared. At 19:40, 18:30
        // fails on the hour and 19:30 fails on the minute.
        if (mHour < cal.get(Calendar.HOUR_OF_DAY) && mDay == cal.get(Calendar.DAY_OF_MONTH) && mMonth == cal.get(Calendar.MONTH) || mHour == cal.get(Calendar.HOUR_OF_DAY) && cal.get(Calendar.MINUTE) > mMin && mDay == cal.get(Calendar.DAY_OF_MONTH) && mMonth == cal.get(Calendar.MONTH) || mHour == cal.get(Calendar.HOUR_OF_DAY) && cal.get(Calendar.MINUTE) > mMin && mDay == cal.get(Calendar.DAY_OF_MONTH) && mMonth == cal.get(Calendar.MONTH)) {
            mHour = 0
            mMin = 0
            errorMsg = mActivity.resources.getString(R.string.rsrv_future_time)
        }
        if (errorMsg != "") {
            Toast.makeText(mBaseView.context, errorMsg, Toast.LENGTH_SHORT).show()
            return false
        }
        return true
    }

    /**
     * Sums cost × quantity over the adapter's items (two at 150 and one at 100 give 400). It shows
     * that as the subtotal, then works out the grand total in a coroutine.
     */
    fun calculateTotal() {
        menuList = mReservationMenuAdapter.items
        var subTotal = 0.0
        var i = 0
        val ni = menuList.size
        while (i < ni) {
            val subtotalFloat: Double
            subtotalFloat = menuList[i].cost * menuList[i].quantity
            subTotal += subtotalFloat
            i++
        }
        mSubtotalText.text = mActivity.resources.getString(R.string.Rs) + DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(subTotal)
        launch {
            // The coroutine also starts calculateTotal(price), which draws the tax rows. The grand
            // total it returns is written on the UI context.
            val total = calculateTotalCoroutine(this@AddReservationBaseUI, subTotal)
            async(UI) {
                mGrandTotal = total
                mGrandTotalText.text = mActivity.resources.getString(R.string.Rs) + DecimalFormat(FenviZaConstant.DECIMAL_FORMAT).format(mGrandTotal)
            }.join()
        }
    }

    /**
     * Calculates the taxes on the given price in the background and displays
     * them along with the grand total.
     */
    fun calculateTotal(price: Ref.DoubleRef) {
        // Taxes are read through KotlinUtils.asyncTask, and the rows are drawn on the UI thread.
        launch {
            KotlinUtils.asyncTask {
                calculateTaxes()
            }.await().let { taxes ->
                mActivity.runOnUiThread {
                    // Removes repeated entries, as judged by Billing's equality, while keeping the
                    // order in which they were first seen.
                    val noDupTaxList: MutableSet<Billing> = LinkedHashSet()
                    noDupTaxList.addAll(taxes)

                    taxes.clear()
                    taxes.addAll(noDupTaxList)
                    // grandTotal here sums only the listed taxes; the price is added at the end.
                    var grandTotal = 0.0
                    mTaxesLayout.removeAllViews()
                    for (tax in taxes) {
                        // Thresholds, charges, discounts, loyalty points and zero values are not listed
                        if (tax.name.equals("DeliveryChargeThreshold", ignoreCase = true)
                            || tax.name.contains("mda")
                            || tax.name.equals("Delivery Charge", ignoreCase = true)
                            || tax.name.equals("Packaging Charge", ignoreCase = true)
                            || tax.value == 0.0
                            || tax.name.contains("Discount")
                            || tax.name.contains("Loyalty Points")
                        ) {
                            continue
                        }
                        val container = mActivity.layoutInflater.inflate(R.layout.each_tax_item, null)
                        val itemName = container
                            .findViewById(R.id.item_name) as TextView
                        val itemPrice = container
                            .findViewById(R.id.item_price) as TextView
                        // The offer is labelled "Discount" on screen, but its stored name stays
                        // "Spl Offer" for the checks below.
                        itemName.text = " " + tax.name.replace("Spl Offer", "Discount")

                        var value = tax.value
                        var name = tax.name

                        if (!name.equals("Delivery Charge", ignoreCase = true)
                            && !name.equals("Discount", ignoreCase = true)
                            && !name.equals("Loyalty Points", ignoreCase = true)
                            && !name.equals("mda", ignoreCase = true)
                            && !name.equals("Packaging Charge", ignoreCase = true)
                        ) {
                            // The tax value is a percentage of the price
                            value = ((value * price.element) / 100)
                            val rupee = mActivity.resources
                                .getString(R.string.Rs)
                            val decimalFormat = DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                            val formattedPrice = decimalFormat.format(abs(value))
                            val finalPrice = rupee + formattedPrice
                            itemPrice.text = finalPrice

                            // The offer shows with a minus and is taken off. On a price of 400, a
                            // 5 tax adds 20 and a 10 offer removes 40, giving 380.
                            if (name.contains("Spl Offer")) {
                                itemPrice.text = "- $rupee$formattedPrice"
                                grandTotal -= value
                            } else {
                                grandTotal += value
                            }
                            mTaxesLayout.addView(container)
                        }
                    }
                    val grandRupee = mActivity.resources
                        .getString(R.string.Rs)
                    val grandDecimalFormat = java.text.DecimalFormat(FenviZaConstant.DECIMAL_FORMAT)
                    // Both the text and mGrandTotal get the price plus the net tax amount.
                    val grandFormattedTotal = grandDecimalFormat.format(price.element + grandTotal)
                    mGrandTotalText.text = "$grandRupee$grandFormattedTotal"
                    mGrandTotal = price.element + grandTotal
                }
            }
        }
    }

    /**
     * Shows text as the reason under the form when disabling Reserve, and hides it when enabling.
     */
    fun toggleReserveButton(toEnable: Boolean, text: String) {
        mValidationErrorText.text = text
        if (toEnable) {
            mValidationErrorText.visibility = View.GONE
            mReserve.isEnabled = true
        } else {
            mValidationErrorText.visibility = View.VISIBLE
            mReserve.isEnabled = false
            // Posted so the scroll runs after the current UI work, bringing the error text at the
            // bottom into view.
            mScrollView.post(
                    object: Runnable {
                        override fun run() {
                            mScrollView.fullScroll(View.FOCUS_DOWN)
                        }
                    }
            )
        }
    }

    /**
     * The time dialog is built once; its list and click handler are set each time it opens.
     */
    private fun initializeTimeDialog() {
        mTimeDialog = Dialog(mActivity)
        mTimeDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(mActivity)
        val dialogView = inflater.inflate(R.layout.restaurant_popup, null)
        mTimeDialog.setContentView(dialogView)
        mTimeDialog.setCanceledOnTouchOutside(true)
        mTimeDialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val title = mTimeDialog.findViewById<View>(R.id.dialog_title) as TextView
        title.gravity = Gravity.CENTER
        title.text = mActivity.resources.getString(R.string.select_time)
        title.setAllCaps(true)
    }

    /**
     * The closed-day popup is built once; its button only dismisses it.
     */
    private fun initializeRestaurantClosedPopup() {
        mRestaurantClosedDialog = Dialog(mActivity)
        mRestaurantClosedDialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
        val inflater = LayoutInflater.from(activity)
        val dialogView = inflater.inflate(R.layout.restaurant_closed_popup, null)
        mRestaurantClosedDialog.setContentView(dialogView)
        mRestaurantClosedDialog.setCanceledOnTouchOutside(true)
        mRestaurantClosedDialog.window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

        val backToOutletButton = mRestaurantClosedDialog.findViewById<View>(R.id.dialog_back) as Button
        backToOutletButton.setOnClickListener { mRestaurantClosedDialog.dismiss() }
    }

    /**
     * Skips show while the popup is already on screen.
     */
    fun showRestaurantClosedPopup() {
        if (!mRestaurantClosedDialog.isShowing)
            mRestaurantClosedDialog.show()
    }

    /**
     * Progress state: only the progress layout and its message show, Reserve is hidden, and
     * setDrawerState gets false. The other screen states pass true.
     */
    private fun showProgressScreen(text: String) {
        (mActivity as HomeScreenActivity).setDrawerState(false)
        mInputLayout.visibility = View.GONE
        mResponseLayout.visibility = View.GONE
        mNoInternetLayout.visibility = View.GONE
        mRsrvProgressBarLayout.visibility = View.VISIBLE
        mProgessBarText.text = text
        mReserve.visibility = View.GONE
    }

    private fun showInputScreen() {
        (mActivity as HomeScreenActivity).setDrawerState(true)
        mRsrvProgressBarLayout.visibility = View.GONE
        mNoInternetLayout.visibility = View.GONE
        mInputLayout.visibility = View.VISIBLE
        mResponseLayout.visibility = View.GONE
        mReserve.visibility = View.VISIBLE
    }

    private fun showResponseScreen() {
        (mActivity as HomeScreenActivity).setDrawerState(true)
        mInputLayout.visibility = View.GONE
        mNoInternetLayout.visibility = View.GONE
        mResponseLayout.visibility = View.VISIBLE
        mRsrvProgressBarLayout.visibility = View.GONE
        mReserve.visibility = View.GONE
    }

    /**
     * Registers the payment receiver once, makes a new listener, and starts payment with the
     * customer's email, phone, amount, purpose and name.
     */
    private fun callInstamojoPay(email: String, phone: String, amount: String, purpose: String, buyername: String) {

        val filter = IntentFilter("ai.devsupport.instamojo")
        if (mInstamojoPay == null) {
            mInstamojoPay = InstamojoPay()
            mActivity.registerReceiver(mInstamojoPay, filter)
        }
        initInstaMojoListener()


        val pay = JSONObject()
        try {
            pay.put("email", email)
            pay.put("phone", phone)
            pay.put("purpose", purpose);
            pay.put("amount", amount);
            pay.put("name", buyername);
            pay.put("env", "test");
        } catch (e: JSONException) {
            e.printStackTrace()
        }

        // The receiver is set just above, so payment starts with the listener built by
        // initInstaMojoListener.
        if (mInstamojoPay != null) {
            mInstamojoPay?.start(mActivity, pay, mInstapayListener)
        }
    }

    /**
     * On success, books with the payment id and the selected menu items. On failure, returns to
     * the form and drops the receiver and listener, so the next attempt registers afresh.
     */
    private fun initInstaMojoListener() {
        mInstapayListener = object : InstapayListener {
            override fun onSuccess(response: String) {
                // The payment id is everything after the last "=" in the response; a response
                // ending in "id=abc" gives "abc".
                val paymentID = response.substring(response.lastIndexOf("=") + 1)
                if (paymentID != mPaymentId) {
                    mPaymentId = paymentID
                    showProgressScreen(mActivity.resources.getString(R.string.booking_table))
                    launch {
                        val addReservationItem = buildReservationItem()
                        addReservationItem.toCheckDuplicate = false
                        // Unlike the bookings sent before payment, this one carries the adapter's
                        // menu items.
                        addReservationItem.items = mReservationMenuAdapter.items
                        addReservationItem.paymentId = response.substring(response.lastIndexOf("=") + 1)
                        mIAddReservationController.addReservationItem(addReservationItem)
                    }
                    Toast.makeText(mActivity, mActivity.resources.getString(R.string.payment_successful), Toast.LENGTH_SHORT).show()
                }
            }

            override fun onFailure(code: Int, reason: String) {
                Toast.makeText(mActivity, mActivity.resources.getString(R.string.payment_failed) + " " + reason, Toast.LENGTH_LONG).show()
                showInputScreen()
                destroyInstamojoListeners()
            }
        }
    }

    /**
     * The receiver is unregistered only when set, since unregistering a receiver that is not
     * registered throws.
     */
    private fun destroyInstamojoListeners() {
        if (mInstapayListener != null) {
            mInstapayListener = null
        }
        if (mInstamojoPay != null) {
            mActivity.unregisterReceiver(mInstamojoPay)
            mInstamojoPay = null
        }
    }

    /**
     * Copies the form values into a new item; callers then set toCheckDuplicate, items and
     * paymentId.
     */
    private fun buildReservationItem(): AddReservationItem {
        val addReservationItem = AddReservationItem()
        addReservationItem.name = mNameTxt
        addReservationItem.phone = mPhnoTxt
        addReservationItem.email = mEmailTxt
        addReservationItem.count = Integer.parseInt(mGuestCount)
        addReservationItem.comments = mCommentsTxt
        addReservationItem.bday = mBirthday
        addReservationItem.anniv = mAnniversary
        // The reservation time is the chosen date and slot in milliseconds.
        addReservationItem.resDate = getSelectedDateAndTime().time.time

        return addReservationItem
    }


    /**
     * This is on touch listener for customer comments field.
     *
     */
    private object CustomerCommentsTouchListener : View.OnTouchListener {

        override fun onTouch(view: View, event: MotionEvent): Boolean {
            if (view.id == R.id.customer_comments) {
                view.parent
                    .requestDisallowInterceptTouchEvent(true)
                when (event.action and MotionEvent.ACTION_MASK) {
                    MotionEvent.ACTION_UP -> view
                        .parent
                        .requestDisallowInterceptTouchEvent(false)
                }
            }
            return false
        }
    }

    /**
     * This is an On click listener for Hiding the keyboard.
     *
     */
    private object HideKeyboardClickListener : View.OnClickListener {

        override fun onClick(view: View) {
            Utils.hideSoftKeyboard(view)
        }
    }
}

/**
 * Works out the grand total for the given subtotal with the rules calculateTotal(price) uses for
 * its tax rows: every percentage tax of the billing table is added and a "Spl Offer" is taken off,
 * while thresholds, charges, discounts, loyalty points and zero values are left out. Example: 200
 * with 5% tax and a 10 "Spl Offer" gives 200 + 10 - 20 = 190. The taxes are read off the UI thread.
 */
internal suspend fun calculateTotalCoroutine(ui: AddReservationBaseUI, subTotal: Double): Double {
    // The tax rows under the subtotal come from calculateTotal(price)
    val price = Ref.DoubleRef()
    // The ref carries the subtotal into calculateTotal(price).
    price.element = subTotal
    ui.calculateTotal(price)
    // Taxes are read again here, separately from the read that calculateTotal(price) starts.
    val taxes = KotlinUtils.asyncTask {
        ui.calculateTaxes()
    }.await()
    // Starting from the subtotal gives the same sum as price plus net tax in
    // calculateTotal(price).
    var grandTotal = subTotal
    for (tax in taxes) {
        if (tax.name.equals("DeliveryChargeThreshold", ignoreCase = true)
            || tax.name.contains("mda")
            || tax.name.equals("Delivery Charge", ignoreCase = true)
            || tax.name.equals("Packaging Charge", ignoreCase = true)
            || tax.value == 0.0
            || tax.name.contains("Discount")
            || tax.name.contains("Loyalty Points")
        ) {
            continue
        }
        val value = (tax.value * subTotal) / 100
        if (tax.name.contains("Spl Offer")) {
            grandTotal -= value
        } else {
            grandTotal += value
        }
    }
    return grandTotal
}
