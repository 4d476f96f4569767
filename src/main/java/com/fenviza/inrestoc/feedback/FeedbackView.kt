/*
 * Drives a restaurant feedback screen. It binds the layout widgets, fills a rating list from the
 * interactor, pre-fills the customer's name and phone from stored profile data, and switches
 * between input, progress and response panels. The host must call onAttach before onViewCreated,
 * because initViews reads mActivity for the adapter and for string resources, and an unset
 * lateinit throws. Submit checks that every group is rated, requires comments when ratings are
 * below standard, and checks connectivity before handing the text to the interactor. The
 * interactor later updates the screen through showResponseScreen or refreshAdapter.
 */
package com.fenviza.inrestoc.feedback

import android.support.v4.app.FragmentActivity
import android.view.MotionEvent
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.fenviza.inrestoc.BuildConfig
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.BaseView
import com.fenviza.inrestoc.common.AnimatedExpandableListView
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.common.FenviZaUtility
import com.fenviza.inrestoc.feedback.adapter.FeedbackParentAdapter
import com.fenviza.inrestoc.userprofile.view.UserProfileBaseUI
import com.fenviza.inrestoc.util.KotlinUtils
import com.fenviza.inrestoc.util.Utils
import kotlinx.coroutines.experimental.launch

/**
 * Holds widget references and panel switching. Data, navigation and submission go through
 * mInteractor, and the restaurant choice is read from the application-wide placeSpinner index.
 */
class FeedbackView (val mInteractor: FeedbackInteractor): BaseView {

    private lateinit var mView: View

    private lateinit var mSelectedRestaurantName: TextView
    private lateinit var mPhoneNumber: TextView
    private lateinit var mName: TextView
    private lateinit var mComments: EditText
    private lateinit var mSubmit: Button
    private lateinit var mClose: Button
    private lateinit var mResponseImage: ImageView
    private lateinit var mResponseText: TextView
    private lateinit var mNavigationIndicatorArrow: ImageView
    private lateinit var mInputLayout: LinearLayout
    private lateinit var mResponseLayout: LinearLayout
    private lateinit var mProgressLayout: LinearLayout
    private lateinit var mSelectRestaurantLayout: LinearLayout

    private lateinit var mListView: AnimatedExpandableListView
    private lateinit var mAdapter: FeedbackParentAdapter

    /**
     * Set only by onAttach. It is used for resources, runOnUiThread and adapter construction.
     */
    private lateinit var mActivity: FragmentActivity

    override fun showToast(text: String) {
        super<BaseView>.showToast(text)
    }

    fun onViewCreated(view: View) {
        mView = view
        initViews()
        initializeListeners()
    }

    private fun initViews() {

        mSelectedRestaurantName = mView.findViewById(R.id.selected_restaurant_name_text)
        mPhoneNumber = mView.findViewById(R.id.customer_phone)
        mName = mView.findViewById(R.id.customer_name)
        mResponseText = mView.findViewById(R.id.fb_response_text)
        mComments = mView.findViewById(R.id.customer_comments)
        mSubmit = mView.findViewById(R.id.submit)
        mClose = mView.findViewById(R.id.fb_close)
        mResponseImage = mView.findViewById(R.id.thanks_smiley_image)
        mNavigationIndicatorArrow = mView.findViewById(R.id.navigation_indicator)

        mInputLayout = mView.findViewById(R.id.fb_input_layout)
        mResponseLayout = mView.findViewById(R.id.fb_response_layout)
        mProgressLayout = mView.findViewById(R.id.progress_bar_layout)
        mSelectRestaurantLayout = mView.findViewById(R.id.select_restaurant_layout)

        mListView = mView.findViewById(R.id.feedback_list)
        // The list data is loaded once here. Later changes appear only when refreshAdapter is
        // called.
        mAdapter = FeedbackParentAdapter(mActivity, mListView, mInteractor)

        mAdapter.setData(mInteractor.getFeedbackList())
        mListView.setAdapter(mAdapter)


        // A TextView must be selected for marquee ellipsizing to scroll, so long outlet names can
        // move.
        mSelectedRestaurantName.isSelected = true

        // The profile fields fill in asynchronously, so the input panel shows first with empty
        // name and phone.
        setValuesFromDB()
        getSelectedRestaurant()
        showInputScreen()
    }

    private fun initializeListeners() {
        mSelectRestaurantLayout.setOnClickListener(object: View.OnClickListener {
            override fun onClick(v: View) {

                Utils.hideSoftKeyboard(v)
                // A placeSpinner of -1 sends the user home. Otherwise the outlet list opens only
                // when category data with names is loaded; if not, the click does nothing.
                if (FenviZaApplication.placeSpinner != -1) {
                    val b2cCategoryResult = FenviZaApplication.getInstance().getB2cCategoryResult()
                    if (b2cCategoryResult != null && b2cCategoryResult.restNames != null) {
                        // The same 4 is used as the tabs bit test in setSpinnerSelection and as
                        // the argument to checkForSingleOutlet.
                        mInteractor.gotoOutletFragment("FEEDBACK_FRAGMENT_TAG", 4)
                    }
                } else {
                    mInteractor.gotoHomeScreenFragment()
                }
            }

        })

        mComments.setOnTouchListener(object : View.OnTouchListener {
            override fun onTouch(v: View, event: MotionEvent): Boolean {
                // Disallow the touch request for parent scroll on touch of child view
                if (v.getId() == R.id.customer_comments) {
                    // Stops the parent from taking drags while the comment box is touched, so the
                    // multi-line text can scroll itself. The claim is released on ACTION_UP.
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // The mask strips the pointer-index bits, so multi-touch events still compare
                    // against ACTION_UP.
                    when (event.getAction() and MotionEvent.ACTION_MASK) {
                        MotionEvent.ACTION_UP -> v.getParent().requestDisallowInterceptTouchEvent(false);
                    }
                }
                // Returning false lets the EditText handle the touch itself, for cursor placement
                // and scrolling.
                return false
            }
        })

        mSubmit.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                // A non-empty string lists the unrated groups, and is formatted into the
                // please_rate message; an empty string means every group is rated.
                val unratedGroups = mInteractor.isFeedBackProvided()
                if (unratedGroups.length != 0) {
                    showToast(mActivity.resources.getString(R.string.please_rate, unratedGroups))
                } else {
                    // Comments are mandatory only for low ratings. Because of trim, input made
                    // only of whitespace counts as empty.
                    if (mInteractor.isRatingLessthanStandards()) {
                        val comments = mComments.getText().toString()
                        if (comments.trim().length == 0) {
                            showToast(mActivity.resources.getString(R.string.comments_mandatory))
                            return
                        }
                    }
                    if (Utils.isInternetAvailable(mActivity)) {

                        // The progress panel hides Submit, so it can't be tapped again while the
                        // interactor sends the feedback.
                        showProgressScreen()
                        mInteractor.submitFeedback(mComments.text.toString())
                    } else {
                        showToast(mActivity.resources.getString(R.string.could_not_connect))
                    }
                }
            }

        })
        mClose.setOnClickListener(object: View.OnClickListener{
            override fun onClick(v: View?) {
                mInteractor.gotoHomeScreenFragment()
            }
        })
    }

    /**
     * Unlike getSelectedRestaurant, this also requires the selected outlet's tabs entry to carry
     * the 4 bit. When category data or names are missing it neither updates the label nor
     * navigates.
     */
    fun setSpinnerSelection() {
        if (FenviZaApplication.placeSpinner != -1) {
            val b2cCategoryResult = FenviZaApplication.getInstance().getB2cCategoryResult()
            if (b2cCategoryResult != null && b2cCategoryResult.restNames != null) {
                // The and is applied before the comparison. A tabs value of 6 gives 6 and 4 = 4
                // and passes; a value of 3 gives 0 and goes home.
                if (b2cCategoryResult.tabs[FenviZaApplication.placeSpinner] and 4 == 4) {
                    mSelectedRestaurantName.setText(mActivity.resources.getString(R.string.outlet_placeholder,
                            b2cCategoryResult.restNames[FenviZaApplication.placeSpinner], b2cCategoryResult.cities[FenviZaApplication.placeSpinner]))
                    checkForSingleOutlet(b2cCategoryResult)
                } else {
                    mInteractor.gotoHomeScreenFragment()
                }
            }
        }  else {
            mInteractor.gotoHomeScreenFragment()
        }
    }

    private fun setValuesFromDB(){
        // The profile read runs off the main thread. The result is then posted with runOnUiThread,
        // because widgets may only be changed on the UI thread.
        launch {
            val details = KotlinUtils.asyncTask {
                mInteractor.getProfileDetails()
            }.await()
            mActivity.runOnUiThread {
                // The cast throws ClassCastException if getProfileDetails returns any other type.
                val customerDetails = details as UserProfileBaseUI.CustomerDetails
                // A null name or phone leaves that field unchanged. The phone drops as many
                // leading characters as COUNTRY_CODE has: a 12-character number with a 2-character
                // code shows its last 10 characters. substring throws if the number is shorter
                // than the code.
                customerDetails.name?.let{mName.setText(it)}
                // The stored phone number carries the "91" prefix, which is not shown
                customerDetails.phone?.let{mPhoneNumber.setText(it.substring(BuildConfig.COUNTRY_CODE.length) )}
            }
        }

    }

    private fun checkForSingleOutlet(b2CconfigResults: FenviZaJSONParser.B2CconfigResults) {
        // With a single outlet the row is disabled and the arrow is hidden, so the outlet picker
        // can't open. The else branch restores both, so repeated calls follow changes in the
        // outlet list.
        if (FenviZaUtility.checkIfSingleOutlet(b2CconfigResults, 4)) {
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
     * Sets the same label as setSpinnerSelection but skips the tabs check. If data is missing, the
     * label stays as it is.
     */
    private fun getSelectedRestaurant(){
        if(FenviZaApplication.placeSpinner != -1){
            val b2cCategoryResult = FenviZaApplication.getInstance().getB2cCategoryResult()
            if(b2cCategoryResult != null && b2cCategoryResult.restNames != null){
                mSelectedRestaurantName.setText(mActivity.resources.getString(R.string.outlet_placeholder, b2cCategoryResult.restNames[FenviZaApplication.placeSpinner],
                        b2cCategoryResult.cities[FenviZaApplication.placeSpinner] ))
                checkForSingleOutlet(b2cCategoryResult)
            }
        } else{
            mInteractor.gotoHomeScreenFragment()
        }


    }

    /**
     * The three panels are exclusive. Each show method sets all three and Submit, so calling any
     * of them fully resets the screen.
     */
    private fun showInputScreen() {
        mInputLayout.setVisibility(View.VISIBLE)
        mResponseLayout.setVisibility(View.GONE)
        mProgressLayout.setVisibility(View.GONE)
        mSubmit.visibility = View.VISIBLE
    }

    private fun showProgressScreen() {
        mInputLayout.setVisibility(View.GONE)
        mResponseLayout.setVisibility(View.GONE)
        mProgressLayout.setVisibility(View.VISIBLE)
        mSubmit.visibility = View.GONE
    }

    fun onAttach(activity: FragmentActivity){
        mActivity = activity
    }

    /**
     * Redraws the rating list from the adapter's current data. Call it after the interactor
     * changes the ratings.
     */
    fun refreshAdapter(){
        mAdapter.notifyDataSetChanged()
    }

    fun showResponseScreen(isPositive: Boolean) {

        mInputLayout.setVisibility(View.GONE)
        mProgressLayout.setVisibility(View.GONE)
        mResponseLayout.setVisibility(View.VISIBLE)
        mSubmit.visibility = View.GONE
        // isPositive picks both the smiley image and the message, so they always match.
        if (isPositive) {
            mResponseImage.setImageResource(R.drawable.smiley_4_selected)
            mResponseText.text = mActivity.resources.getText(R.string.happy_text)

        } else {
            mResponseImage.setImageResource(R.drawable.smiley_2_selected)
            mResponseText.text = mActivity.resources.getText(R.string.sad_text)
        }
    }
}
