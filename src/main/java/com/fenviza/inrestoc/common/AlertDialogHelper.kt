/*
 * Wraps a non-cancelable confirmation AlertDialog whose positive button calls back to a listener.
 * Call build before show, and call setSubTitle before show so the action-bar subtitle is applied.
 * The activity must be a HomeScreenActivity, or the subtitle casts fail.
 */
package com.fenviza.inrestoc.common

import android.app.Activity
import android.support.v7.app.AlertDialog

import com.fenviza.inrestoc.fragments.HomeScreenActivity

class AlertDialogHelper(private val mActivity: Activity,
                        private val mDisplayText: String,
                        private val mPositiveText: String,
                        private val mNegativeText: String,
                        private val mCallback: AlertDialogListener) {

    private var mSubTitle: String = ""
    /**
     * Assigned only in build, so calling show first throws UninitializedPropertyAccessException.
     */
    private lateinit var mDialog: AlertDialog

    interface AlertDialogListener {
        fun onPositiveButtonClicked()
    }

    fun build() {
        val builder = AlertDialog.Builder(mActivity)
        builder.setMessage(mDisplayText)
                .setCancelable(false)
                .setPositiveButton(mPositiveText) { dialog, which -> mCallback.onPositiveButtonClicked() }
        // Cancels the dialog and reapplies mSubTitle to the action bar.
        builder.setNegativeButton(mNegativeText) { dialog, which ->
            dialog.cancel()
            (mActivity as HomeScreenActivity).supportActionBar?.setSubtitle(mSubTitle)
        }
        mDialog = builder.create()
    }

    fun setSubTitle(value: String) {
        mSubTitle = value
    }

    fun show() {
        // This guard keeps the same dialog from being shown twice.
        if (!mDialog.isShowing) {
            (mActivity as HomeScreenActivity).supportActionBar?.setSubtitle(mSubTitle)
            mDialog.show()
        }
    }

}
