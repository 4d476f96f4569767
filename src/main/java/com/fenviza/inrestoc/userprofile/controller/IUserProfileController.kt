/*
 * Contract for updating a profile: sendDataToServer starts the request, and its listeners answer
 * through updateLocalDB on success or setErrorResponse on failure.
 */
package com.fenviza.inrestoc.userprofile.controller

import com.fenviza.inrestoc.userprofile.view.IUserProfileUI

public interface IUserProfileController {
    fun setUI(mIUserProfileUI: IUserProfileUI): Unit
    fun sendDataToServer(updatedName: String, phno: String, bdate: Long?, adate: Long?,
                         picPath: String): Unit
    fun updateLocalDB(uname: String, phno: String, bdate: Long, adate: Long, picPath: String): Unit
    fun setErrorResponse(errorString: String): Unit
}
