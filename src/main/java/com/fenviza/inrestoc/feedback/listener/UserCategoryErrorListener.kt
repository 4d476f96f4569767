/*
 * Handles a failed Volley request when an activity was given: a cause message containing "failed
 * to connect" shows a short toast, and other errors only log their localized message.
 */
package com.fenviza.inrestoc.feedback.listener

import android.app.Activity
import android.util.Log
import android.widget.Toast
import com.android.volley.Response
import com.android.volley.VolleyError
import com.fenviza.inrestoc.R

class UserCategoryErrorListener : Response.ErrorListener {
    internal var mContext: Activity? = null

    constructor(mContext: Activity?) {
        this.mContext = mContext
    }

    override fun onErrorResponse(error: VolleyError?) {
        // With no activity the error is ignored entirely, since the toast needs a context.
        if (mContext != null) {
            // With no cause message there is nothing to match, so only the localized message is
            // logged, if present.
            if (error!!.cause == null || error.cause!!.message == null) {
                if (error.localizedMessage != null) {
                    Log.e("", error.localizedMessage.toString())
                }
                return
            }
            if (error.cause!!.message!!.contains("failed to connect")) {
                Toast.makeText(
                    mContext,
                    mContext!!.resources.getString(R.string.could_not_connect),
                    Toast.LENGTH_SHORT
                ).show()
            } else if (error.localizedMessage != null) {
                Log.e("", error.localizedMessage.toString())
            }
        }
    }
}
