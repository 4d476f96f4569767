/*
 * Turns a failed profile-update request into a message, passes it to the controller's
 * setErrorResponse and shows it as a short Toast. The first matching case decides the message,
 * checked in this order: no connection, a cause mentioning failed to connect, timeout, auth
 * failure, and then anything else.
 */
package com.fenviza.inrestoc.userprofile.controller

import android.content.Context
import android.widget.Toast
import com.android.volley.AuthFailureError
import com.android.volley.NoConnectionError
import com.android.volley.Response
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.fenviza.inrestoc.R

class UserProfileErrorListener(context : Context, controller: IUserProfileController) : Response.ErrorListener{
  val mIUserProfileController: IUserProfileController = controller
  val mContext : Context = context

  override fun onErrorResponse(error: VolleyError?) {
      // A null error matches no type check and reaches the final branch, which gives
      // something_went_wrong.
      val errorMsg: String
      if (error is NoConnectionError) {
          errorMsg = mContext.resources.getString(
                  R.string.could_not_connect)
      } else if (error?.cause != null && error.cause?.message != null
              && error.cause?.message?.contains("failed to connect") as Boolean) {
          errorMsg = mContext.resources.getString(
                  R.string.could_not_connect)
          mIUserProfileController.setErrorResponse(errorMsg)
          Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show()
          return
      } else if (error is TimeoutError) {
          errorMsg = mContext.resources.getString(
                  R.string.time_out_error)
      } else if (error is AuthFailureError) {
          errorMsg = mContext.resources.getString(
                  R.string.session_invalid_error)
      } else {
          // Any other error shows its cause's message unchanged, or without one (e.g. a refusal
          // from the server) something_went_wrong.
          errorMsg = error?.cause?.message ?: mContext.resources.getString(R.string.something_went_wrong)
      }
      mIUserProfileController.setErrorResponse(errorMsg)
      Toast.makeText(mContext, errorMsg, Toast.LENGTH_SHORT).show()
      return
  }

}
