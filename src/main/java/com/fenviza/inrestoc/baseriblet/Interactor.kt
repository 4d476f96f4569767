/*
 * Base interactor that holds the feature's router and turns Volley errors into short toast
 * messages. Subclasses pass the router in through the constructor and may override the error
 * handling.
 */
package com.fenviza.inrestoc.baseriblet

import android.support.v4.app.FragmentActivity
import android.widget.Toast

import com.android.volley.AuthFailureError
import com.android.volley.NoConnectionError
import com.android.volley.TimeoutError
import com.android.volley.VolleyError
import com.fenviza.inrestoc.R

open class Interactor {

    open val router: Router

    constructor(router: Router) {
        this.router = router
    }

    // Shows a toast describing the given Volley error.
    open fun handleVolleyErrorResponse(error: VolleyError?, activity: FragmentActivity) {
        var message: String?
        val defaultMessage = activity.resources.getString(R.string.something_went_wrong)
        // Specific Volley error subclasses are checked before the generic cause branch, so a
        // NoConnectionError that has a cause still shows the connection string.
        if (error is NoConnectionError) {
            message = activity.resources.getString(R.string.could_not_connect)
        } else if (error is TimeoutError) {
            message = activity.resources.getString(R.string.time_out_error)
        } else if (error is AuthFailureError) {
            message = activity.resources.getString(R.string.session_invalid_error)
        } else if (error?.cause != null) {
            message = error.cause?.message
        } else {
            // A null error also ends here, because error?.cause evaluates to null.
            message = defaultMessage
        }
        Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
    }

}
