/*
 * Drives a user profile screen: it binds the profile views, reads the first customer row from the
 * local database on a background task, and fills the header and form fields from it. The screen
 * starts in view mode, and the submit button toggles edit mode, enabling the editable fields. A
 * second press validates the name and passes name, phone, both date timestamps and the picture
 * path to the controller given through setController. Date fields open a picker whose result is
 * kept as epoch milliseconds and shown as day - month - year. onCreate must run first because it
 * assigns the lateinit views, and the controller must be set before the first save.
 */
package com.fenviza.inrestoc.userprofile.view

import android.app.ProgressDialog
import android.net.Uri
import android.os.AsyncTask
import android.support.v4.app.FragmentActivity
import android.text.TextUtils
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast
import com.fenviza.inrestoc.BuildConfig
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.userprofile.controller.IUserProfileController
import com.fenviza.inrestoc.util.IntentTools
import com.fenviza.inrestoc.util.Utils
import com.nostra13.universalimageloader.core.DisplayImageOptions
import com.nostra13.universalimageloader.core.ImageLoader
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration
import com.nostra13.universalimageloader.core.assist.ImageScaleType
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer
import com.wdullaer.materialdatetimepicker.date.DatePickerDialog
import java.io.IOException
import java.util.Calendar

/**
 * One object handles clicks, picker results and IUserProfileUI calls, so every listener registered
 * in initializeListeners routes back into this class.
 */
class UserProfileBaseUI(private val mBaseView: View, private val mActivity: FragmentActivity) :
    View.OnClickListener, IUserProfileUI, DatePickerDialog.OnDateSetListener {

    private lateinit var mDatePickerDialog: DatePickerDialog
    private lateinit var mProgressDialog: ProgressDialog
    private lateinit var mIUserProfileController: IUserProfileController

    private lateinit var mProfilePic : ImageView
    private lateinit var mDisplayName: TextView
    private lateinit var mDisplayEmail: TextView
    private lateinit var mNameEdittext : EditText
    private lateinit var mEmailEdittext : EditText
    private lateinit var mPhoneEdittext : EditText
    private lateinit var mBdayEdittext : EditText
    private lateinit var mAnivEdittext : EditText
    private lateinit var mSaveProfile : Button
    /**
     * Zero means no date chosen: initializeDpdDialog and onPostExecute treat only positive values
     * as set, and an unset date is still sent to the controller as 0.
     */
    private var mBdayTime : Long? = 0
    private var mAdayTime : Long? = 0
    /**
     * False means view mode. The submit button flips it, and onErrorResponse and an empty name put
     * it back to true.
     */
    private var mEditMode = false
    /**
     * Last path handed to setProfilePic, either from the database row or from the host activity;
     * every save sends it.
     */
    private var mPicPath : String = ""

    /**
     * The placeholder covers both loading and an empty URI, and the large corner radius makes the
     * picture display round.
     */
    val options: DisplayImageOptions = DisplayImageOptions.Builder()
        .showImageOnLoading(R.drawable.person_image_empty)
        .showImageForEmptyUri(R.drawable.person_image_empty)
        .displayer(RoundedBitmapDisplayer(1000))
        .imageScaleType(ImageScaleType.EXACTLY)
        .cacheInMemory(true)
        .cacheOnDisk(true)
        .considerExifParams(true)
        .build()

    override fun onCreate() {
        // Order matters: initUI assigns the views that initializeListeners registers on.
        initUI()
        initializeListeners()
    }

    private fun initUI() {
        // Views are looked up through the activity, not through mBaseView.
        mProfilePic= mActivity.findViewById(R.id.user_profile_display_image) as ImageView
        mDisplayName = mActivity.findViewById(R.id.user_profile_display_name) as TextView
        mDisplayEmail = mActivity.findViewById(R.id.user_profile_display_email) as TextView
        mNameEdittext = mActivity.findViewById(R.id.user_profile_edittext_name) as EditText
        mEmailEdittext = mActivity.findViewById(R.id.user_profile_edittext_email) as EditText
        mPhoneEdittext = mActivity.findViewById(R.id.user_profile_edittext_phone) as EditText
        mBdayEdittext = mActivity.findViewById(R.id.user_profile_edittext_bday) as EditText
        mAnivEdittext = mActivity.findViewById(R.id.user_profile_edittext_aniv) as EditText
        mSaveProfile = mActivity.findViewById(R.id.submit) as Button
        mProgressDialog = ProgressDialog(mBaseView.context)
        mProgressDialog.setMessage(mBaseView.context.resources.getString(R.string.updating_user_profile))

        // View mode at start: the button reads as edit and the picture cannot be clicked until
        // setItemsEditable flips it.
        mSaveProfile.text = mBaseView.context.resources.getString(R.string.edit_profile)
        mProfilePic.isEnabled = false
        // Loads asynchronously, so the fields stay empty until onPostExecute runs.
        setValuesFromDB()
    }

    private fun initializeListeners() {
        mBdayEdittext.setOnClickListener(this)
        mAnivEdittext.setOnClickListener(this)
        mProfilePic.setOnClickListener(this)
        mSaveProfile.setOnClickListener(this)
        mBaseView.setOnClickListener(this)
    }

    private fun setValuesFromDB() {
        // The query runs off the main thread; views are only touched in onPostExecute, which runs
        // on the main thread.
        val dbTask: AsyncTask<Void, Void, CustomerDetails> = object : AsyncTask<Void, Void, CustomerDetails>() {
            override fun doInBackground(vararg params: Void): CustomerDetails? {
                try {
                    // No selection arguments, so every row of customer_table comes back; only the
                    // first row is read.
                    val cursor = DatabaseWrapper.getInstance(mActivity).query("customer_table",
                        null,
                        null,
                        null,
                        null) ?: return null

                    try {
                        if (cursor.moveToFirst()) {
                            var displayPicPath = ""
                            // A null picture column leaves the path as an empty string, which
                            // keeps picPath non-null for the assertion in onPostExecute.
                            if(cursor.getString(cursor.getColumnIndex("vDisplayPicPath")) != null){
                                displayPicPath = cursor.getString(cursor.getColumnIndex("vDisplayPicPath"))
                            }
                            return CustomerDetails(cursor.getString(cursor.getColumnIndex("vCustomerName")),
                                cursor.getString(cursor.getColumnIndex("vUserName")),
                                cursor.getString(cursor.getColumnIndex("vPhoneNumber")),
                                cursor.getLong(cursor.getColumnIndex("iBirthdate")),
                                cursor.getLong(cursor.getColumnIndex("iAnniversary")),
                                displayPicPath)
                        }
                    } catch (e: android.database.SQLException) {
                        e.printStackTrace()
                    } finally {
                        // Closed in finally, so the cursor is released even on the path that
                        // returns the details.
                        cursor.close()
                    }
                } catch (e: android.database.SQLException) {
                    // This outer catch covers a failure of the query call itself, before any
                    // cursor exists.
                    e.printStackTrace()
                    return null
                }

                return null
            }

            override fun onPostExecute(detail: CustomerDetails?) {
                // No stored customer row, or the query failed
                if (detail == null) return
                mDisplayName.text = detail.name
                mDisplayEmail.text = detail.email
                mNameEdittext.setText(detail.name)
                mEmailEdittext.setText(detail.email)
                // Drop the "91" country code prefix from the stored number
                mPhoneEdittext.setText(detail.phone?.substring(BuildConfig.COUNTRY_CODE.length))
                // A stored value of zero or less leaves the field blank and the timestamp at 0, so
                // the picker opens on its default date.
                if(detail.bdate > 0){
                    mBdayTime = detail.bdate
                    setDateText(detail.bdate, true)
                }
                if(detail.adate > 0){
                    mAdayTime = detail.adate
                    setDateText(detail.adate, false)
                }
                // picPath is never null here because doInBackground substitutes an empty string
                // for a missing column.
                setProfilePic(detail.picPath!!)
            }
        }
        dbTask.execute()
    }


    override fun onDateSet(datePickerDialog: DatePickerDialog, year: Int, monthOfYear: Int, dayOfMonth: Int) {
        val tag = datePickerDialog.tag

        // The tag was set in initializeDpdDialog from the same string resources, which is how one
        // callback tells the two fields apart.
        if (tag == mBaseView.context.resources.getString(R.string.user_bday)) {
            val cal = Calendar.getInstance()
            // Only the date is set, so the stored milliseconds keep the current time of day.
            cal.set(year, monthOfYear, dayOfMonth)
            mBdayTime = cal.timeInMillis
            setDateText(mBdayTime!!, true)
        } else if (tag == mBaseView.context.resources.getString(R.string.user_aniv)) {
            val cal = Calendar.getInstance()
            cal.set(year, monthOfYear, dayOfMonth)
            mAdayTime = cal.timeInMillis
            setDateText(mAdayTime!!, false)
        }
    }

    override fun onClick(view: View?) {
        // A tap on the root view hides the keyboard; the picture click is forwarded to the host
        // activity, which must be a HomeScreenActivity.
        when (view?.id) {
            R.id.user_profile_edittext_bday -> initializeDpdDialog(true)
            R.id.user_profile_edittext_aniv -> initializeDpdDialog(false)
            R.id.user_profile_display_image -> (mActivity as HomeScreenActivity).onProfilePicClicked()
            R.id.fragment_user_profile_view -> Utils.hideSoftKeyboard(view)
            R.id.submit -> {
                // Flipping first decides the action: a press in edit mode turns the flag false and
                // saves, while a press in view mode turns it true and unlocks the fields.
                mEditMode = !mEditMode
                if(!mEditMode){
                    sendDataToServer()
                }else{
                    mSaveProfile.text = mBaseView.context.resources.getString(R.string.save_profile)
                    setItemsEditable()
                }
            }
        }
    }

    override fun setItemsEditable() {
        // Each view's state is inverted rather than set, so calls must alternate to keep fields
        // and mode in step; email and phone are never touched.
        mProfilePic.isEnabled = !mProfilePic.isEnabled
        mNameEdittext.isEnabled = !mNameEdittext.isEnabled
        mBdayEdittext.isEnabled = !mBdayEdittext.isEnabled
        mAnivEdittext.isEnabled = !mAnivEdittext.isEnabled
    }

    override fun setController(mIUserProfileController: IUserProfileController) {
        this.mIUserProfileController = mIUserProfileController
    }

    override fun sendDataToServer() {
        // With an empty name the flag is flipped back to true, so the screen stays in edit mode
        // and the next press tries to save again.
        if(TextUtils.isEmpty(mNameEdittext.text.toString())){
            Toast.makeText(mBaseView.context, R.string.user_name_invalid_error, Toast.LENGTH_SHORT).show()
            mEditMode = !mEditMode
        }else {
            Utils.hideSoftKeyboard(mSaveProfile)
            // The header name changes right away, before the controller reports any result.
            mDisplayName.text = mNameEdittext.text.toString()
            // The dialog stays up until dismissProgressDialog or onErrorResponse closes it.
            mProgressDialog.show()
            mIUserProfileController.sendDataToServer(mNameEdittext.text.toString(),
                mPhoneEdittext.text.toString(), mBdayTime, mAdayTime, mPicPath)
        }
    }

    override fun setProfilePic(picPath : String){
        // Stored before loading, so the path is still sent with a save even if displaying it
        // fails.
        mPicPath = picPath
        try {
            val instance = ImageLoader.getInstance()
            // The loader is configured again on every call.
            instance.init(ImageLoaderConfiguration.createDefault(mActivity))
            val imageUri = Uri.parse(picPath).toString()
            instance.displayImage(imageUri, mProfilePic, options)
        } catch (e: IOException) {
        }
    }

    override fun onErrorResponse(errorMsg: String) {
        // An invalid session sends the user to login and closes the host activity. Other errors
        // dismiss the progress dialog and stay in edit mode, so the next press saves again.
        if(errorMsg == mBaseView.context.resources.getString(R.string.session_invalid_error)) {
            IntentTools.startLoginScreen(mBaseView.context)
            (mBaseView.context as HomeScreenActivity).finish()
        }else{
            mEditMode = true
            dismissProgressDialog()
        }
    }

    override fun dismissProgressDialog() {
        if(mProgressDialog.isShowing){
            mProgressDialog.dismiss()
        }
    }

    private fun initializeDpdDialog(isBday: Boolean) {
        val tag: String
        val now = Calendar.getInstance()
        var day = now.get(Calendar.DAY_OF_MONTH)
        var month = now.get(Calendar.MONTH)
        // The default start date is ten years before today, the same as the latest date the picker
        // allows.
        var year = now.get(Calendar.YEAR) - 10

        if (isBday) {
            tag = mBaseView.context.resources.getString(R.string.user_bday)
            // A date chosen earlier or loaded from the database replaces the default, so the
            // picker reopens on it.
            if(mBdayTime!! > 0){
                now.timeInMillis = mBdayTime!!
                day = now.get(Calendar.DAY_OF_MONTH)
                month = now.get(Calendar.MONTH)
                year = now.get(Calendar.YEAR)
            }
        } else {
            tag = mBaseView.context.resources.getString(R.string.user_aniv)
            if(mAdayTime!! > 0){
                now.timeInMillis = mAdayTime!!
                day = now.get(Calendar.DAY_OF_MONTH)
                month = now.get(Calendar.MONTH)
                year = now.get(Calendar.YEAR)
            }
        }
        mDatePickerDialog = DatePickerDialog.newInstance(this,
            year, month, day)
        // Latest selectable date is ten years before today
        val max = Calendar.getInstance()
        max.add(Calendar.YEAR, -10)
        mDatePickerDialog.maxDate = max
        mDatePickerDialog.setThemeDark(false)
        mDatePickerDialog.vibrate(false)
        // The tag given here comes back as datePickerDialog.tag in onDateSet.
        mDatePickerDialog.show(mActivity.fragmentManager, tag)
    }

    private fun setDateText(date: Long, isBday: Boolean) {
        val dateString: String
        val instance = Calendar.getInstance()
        instance.timeInMillis = date
        // Calendar months start at zero, hence the +1; for example, 5 March 1990 is shown as "5 -
        // 3 - 1990" with no zero padding.
        dateString = instance.get(Calendar.DAY_OF_MONTH).toString() + " - " +
                (instance.get(Calendar.MONTH) + 1) +
                " - " +
                instance.get(Calendar.YEAR).toString()
        if (isBday) {
            mBdayEdittext.setText(dateString)
        } else {
            mAnivEdittext.setText(dateString)
        }
    }

    /**
     * Row holder built in doInBackground; the two dates are epoch milliseconds, and picPath is
     * empty when no picture is stored.
     */
    class  CustomerDetails(var name: String?, var email: String?, var phone:String?,
                           var bdate:Long, var adate:Long, var picPath :String?)
}
