/*
 * Ties the feedback screen's routing to the home screen activity through Router.
 */
package com.fenviza.inrestoc.feedback

import com.fenviza.inrestoc.baseriblet.Router
import com.fenviza.inrestoc.fragments.HomeScreenActivity

class FeedbackRouter(override val mActivity: HomeScreenActivity) : Router(mActivity)
