/*
 * Sends a profile edit to the server and, once it succeeds, writes the edit to customer_table and
 * reloads the home screen. sendDataToServer reads the stored user name, builds the JSON body and
 * queues a request. The request's listeners call back into updateLocalDB or setErrorResponse.
 * setUI must be called before either callback arrives, and mActivity must be a HomeScreenActivity,
 * because updateLocalDB casts it.
 */
package com.fenviza.inrestoc.userprofile.controller

import android.content.ContentValues
import android.database.Cursor
import android.database.SQLException
import android.support.v4.app.FragmentActivity
import android.widget.Toast
import com.facebook.AccessToken
import com.fenviza.inrestoc.BuildConfig
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.database.DatabaseThread
import com.fenviza.inrestoc.database.DatabaseWrapper
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.fenviza.inrestoc.userprofile.view.IUserProfileUI
import org.json.JSONException
import org.json.JSONObject

public class UserProfileController(var mActivity: FragmentActivity) : IUserProfileController {

    private val API_UPDATE_USER_PROFILE = "/client/updateuserprofile"
    private lateinit var mIUserProfileUI: IUserProfileUI


    override fun setUI(mIUserProfileUI: IUserProfileUI) {
        this.mIUserProfileUI = mIUserProfileUI
    }

    override fun sendDataToServer(updatedName: String, phno: String, bdate: Long?, adate: Long?, picPath: String) {

        // email comes from vUserName in the first row; it stays null if the table is empty or the
        // query throws an SQLException, which is only printed.
        var cursor: Cursor? = null
        var email: String? = null
        val obj: JSONObject = JSONObject()
        try {
            val db: DatabaseWrapper = DatabaseWrapper.getInstance(mActivity)
            cursor = db.query("customer_table", null, null, null, null)
            if (cursor != null)
                if (cursor.moveToFirst()) {
                    email = cursor.getString(cursor.getColumnIndex("vUserName"))
                }
        } catch (e: SQLException) {
            e.printStackTrace()
        } finally {
            // Closing the cursor in finally releases it even when reading fails.
            cursor?.close()
        }


        try {
            obj.put("uname", updatedName)
            obj.put("bdate", bdate)
            obj.put("adate", adate)
            obj.put("phno", phno)
            if (AccessToken.getCurrentAccessToken() == null)
                obj.put("username", FenviZaConstant.RestaurantUniqueID + email)

        } catch (e: JSONException) {
            e.printStackTrace()
        }


        val url = FenviZaConstant.serverURL + API_UPDATE_USER_PROFILE
        // The response listener receives the same values, so the local write stores exactly what
        // was sent, not anything read back from the reply.
        val jsonObjectRequest = FenviZaJsonObjectRequest(url, obj,
                UserProfileResponseListener(this, updatedName, phno, bdate as Long, adate as Long, picPath),
                UserProfileErrorListener(mActivity, this))
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(jsonObjectRequest)
    }

    override fun updateLocalDB(uname: String, phno: String, bdate: Long, adate: Long, picPath: String) {

        Toast.makeText(mActivity, R.string.user_profile_updated, Toast.LENGTH_SHORT).show()
        // The write runs on DatabaseThread; the drawer header and this screen are reloaded once it
        // is done.
        DatabaseThread.execute(Runnable {
            // Rows are matched on the number with COUNTRY_CODE prefixed, so phno must come without
            // that prefix or no row is updated.
            val phoneNo = BuildConfig.COUNTRY_CODE + phno
            val values = ContentValues()
            values.put("vCustomerName", uname)
            values.put("iBirthdate", bdate)
            values.put("iAnniversary", adate)
            values.put("vDisplayPicPath", picPath)
            val db: DatabaseWrapper = DatabaseWrapper.getInstance(mActivity)
            db.update("customer_table", values, "vPhoneNumber = ?", arrayOf(phoneNo))
            // Views may only be touched on the main thread, so the reload is posted back to it.
            mActivity.runOnUiThread {
                (mActivity as HomeScreenActivity).setValuesFromDB()
                (mActivity as HomeScreenActivity).refreshFragment("USER_PROFILE_TAG")
            }
        })
        // Runs at once on the calling thread, before the posted database write has finished.
        mIUserProfileUI.dismissProgressDialog()
    }


    override fun setErrorResponse(errorString: String) {
        mIUserProfileUI.onErrorResponse(errorString)
    }


}
