/*
 * On a successful reply, hands the values captured when the request was built to updateLocalDB;
 * the response body itself is never read.
 */
package com.fenviza.inrestoc.userprofile.controller

import com.android.volley.Response
import org.json.JSONObject

public class UserProfileResponseListener(controller: IUserProfileController, val updatedName: String, val phno: String, val bdate: Long, val adate: Long, val picPath: String) : Response.Listener<JSONObject> {
    val mUserProfileController: IUserProfileController = controller

    override fun onResponse(response: JSONObject?) {
        mUserProfileController.updateLocalDB(updatedName, phno, bdate, adate, picPath)
    }

}
