/*
 * Handles a successful JSON response by parsing it according to a category code, storing the
 * result on the application singleton, and then notifying the UI. The activity constructor suits
 * codes 0 and 1, which cast the activity to HomeScreenActivity. The interactor constructor suits
 * code 3, which calls back the interactor. Each constructor leaves the other lateinit property
 * unset, so a code must be paired with its matching constructor or the access throws.
 */
package com.fenviza.inrestoc.feedback.listener

import android.app.Activity
import com.android.volley.Response
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.homescreen.HomeScreenInteractor
import org.json.JSONObject

class UserCategoryResponseListener : Response.Listener<JSONObject> {
    lateinit var mActivity: Activity
    /**
     * Chooses the branch in onResponse, and is fixed when the listener is built.
     */
    internal var mCtg = 0
    lateinit var interactor: HomeScreenInteractor

    constructor(activity: Activity, whichCategory: Int) {
        mActivity = activity
        mCtg = whichCategory
    }

    constructor(interactor: HomeScreenInteractor, whichCategory: Int) {
        this.interactor = interactor
        mCtg = whichCategory
    }


    override fun onResponse(response: JSONObject) {
        // 0 stores categories and rebuilds an open feedback screen from them; 1 stores config and
        // refreshes the home screen; 3 stores config and notifies the interactor; other values do
        // nothing.
        if (mCtg == 0) {
            val categories = FenviZaJSONParser.parseCategoryResult(response.toString())
            FenviZaApplication.getInstance().setCategoryData(categories)
            (mActivity as HomeScreenActivity).refreshFragment("FEEDBACK_FRAGMENT_TAG")
        } else if (mCtg == 1) {
            val config = FenviZaJSONParser.parseB2CconfigResults(response.toString())
            FenviZaApplication.getInstance().setB2CCategoryData(config)
            (mActivity as HomeScreenActivity).notifyAdapterWithserverData()
        } else if (mCtg == 3) {
            //b2c app config
            val config = FenviZaJSONParser.parseB2CconfigResults(response.toString())
            // Same parse and store as code 1, but the interactor is told instead of the activity.
            FenviZaApplication.getInstance().setB2CCategoryData(config)
            interactor.onAppConfigResponse(config)
        }

    }

}
