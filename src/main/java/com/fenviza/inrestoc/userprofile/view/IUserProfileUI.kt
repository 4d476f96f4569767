package com.fenviza.inrestoc.userprofile.view

import com.fenviza.inrestoc.userprofile.controller.IUserProfileController

/**
 * View side of the user profile screen. The controller reports back through onErrorResponse and
 * dismissProgressDialog.
 */
interface IUserProfileUI {
    fun onCreate(): Unit
    fun setItemsEditable(): Unit
    fun setController(mIUserProfileController: IUserProfileController): Unit
    fun sendDataToServer(): Unit
    fun setProfilePic(picPath: String): Unit
    fun onErrorResponse(errorMsg: String): Unit
    fun dismissProgressDialog(): Unit
}
