/*
 * Drives the home screen. The fragment forwards its lifecycle calls here, and most of them pass
 * straight on to the view, while navigation goes through the router. The config comes from the
 * application's cached B2C result when that result has URLs. Otherwise a GET request is sent, and
 * onAppConfigResponse later stores the returned URLs and locations and pushes them to the view.
 * Because mView, mActivity and mFragment are lateinit, setView, onAttach and onCreate must run
 * before onViewCreated or any click handler.
 */
package com.fenviza.inrestoc.homescreen

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import com.android.volley.Request
import com.fenviza.inrestoc.FenviZaApplication
import com.fenviza.inrestoc.baseriblet.Interactor
import com.fenviza.inrestoc.common.FenviZaConstant
import com.fenviza.inrestoc.common.FenviZaJSONParser
import com.fenviza.inrestoc.feedback.listener.UserCategoryErrorListener
import com.fenviza.inrestoc.feedback.listener.UserCategoryResponseListener
import com.fenviza.inrestoc.fragments.HomeScreenFragment
import com.fenviza.inrestoc.network.FenviZaJsonObjectRequest
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem

class HomeScreenInteractor(override val router: HomeScreenRouter) : Interactor(router) {
    /**
     * Kept from onCreate until onViewCreated hands it to the view. It is null on a first creation.
     */
    private var mSavedInstanceState: Bundle? = null
    lateinit var mFragment: HomeScreenFragment
    lateinit var mActivity: FragmentActivity
    lateinit var mView: HomeScreenView

    /* Server urls for home screen tab */
    private var mImageUrls: List<String> = ArrayList()
    /**
     * Image URLs and location pairs from the latest config. Each is replaced whole, never merged,
     * and both stay empty until a config arrives.
     */
    private var mLatLong: List<List<Double>> = ArrayList()

    /**
     * The restaurant id is appended directly after the trailing restid=.
     */
    private val API_GET_B2C_CONFIG: String = "/admin/getb2cappconfig?restid="

    fun setView(view: HomeScreenView) {
        mView = view
    }


    fun onCreate(homeScreenFragment: HomeScreenFragment, savedInstanceState: Bundle?) {
        mFragment = homeScreenFragment
        mSavedInstanceState = savedInstanceState
    }

    fun onViewCreated(view: View) {
        mView.onViewCreated(view, mSavedInstanceState)

        val appConfigResult = FenviZaApplication.getInstance().b2cCategoryResult
        // A cached config with no URLs counts as missing and is fetched again, but the view still
        // receives that cached config below.
        if (appConfigResult != null && appConfigResult.mUrls != null) {
            mImageUrls = (appConfigResult.mUrls)
            mLatLong = appConfigResult.location
        } else {
            getB2cAppConfig()
        }

        // Without a cached config the view is updated once the response arrives
        if (appConfigResult != null) {
            mView.setAppConfig(appConfigResult)
        }
    }

    fun onAttach(activity: FragmentActivity) {
        mView.onAttach(activity)

        mActivity = activity
    }

    /* Append the default restaurant id to the config url to fetch the B2C app config*/
    fun getB2cAppConfig() {

        val fetchCategoryUrl = FenviZaConstant.serverURL + API_GET_B2C_CONFIG + FenviZaConstant.DefaultRestaurantID
        val categoryResponseListener = UserCategoryResponseListener(this, 3)
        // This reads mActivity, so onAttach must already have run or the lateinit access throws.
        val categoryErrorListener = UserCategoryErrorListener(mActivity)
        val jsonObjectRequest = FenviZaJsonObjectRequest(Request.Method.GET, fetchCategoryUrl, null, categoryResponseListener, categoryErrorListener)

        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(jsonObjectRequest)
    }

    /**
     * Overwrites both stored lists with the response's values, then updates the view.
     */
    fun onAppConfigResponse(b2cConfig: FenviZaJSONParser.B2CconfigResults) {

        mImageUrls = b2cConfig.mUrls
        mLatLong = ((b2cConfig.location))

        mView.setAppConfig(b2cConfig)
    }

    fun onReserveTableClick() {
        router.showReserveTableScreen(mActivity)
    }

    fun onPlaceOrderClick() {
        val appConfig = FenviZaApplication.getInstance().b2cCategoryResult
        // The tab value is read as bit flags. With no outlet picked yet, the bits of all outlets count.
        val tabFlags = if (FenviZaApplication.placeSpinner == -1) appConfig.tabs.fold(0) { bits, tab -> bits or tab } else appConfig.tabs[FenviZaApplication.placeSpinner].toInt()
        // The 0x100 bit is tested before 0x200, so when both are set the menu opens; when neither
        // is set, nothing happens. For example, tabs 0x100 and 0x200 with no outlet picked fold to
        // 0x300, which opens the menu.
        if ((tabFlags and 0x100) == 0x100) {
            router.showMenuScreen(mActivity)
        } else if ((tabFlags and 0x200) == 0x200) {
            router.showCateringScreen(mActivity)
        }
    }

    fun openSocialMediaPage(url: String?, item: RFACLabelItem<*>) {
        router.openSocialMediaPage(mActivity, url, item)
    }

    fun refreshView() {
        mView.refreshView()
    }

    fun setSpinnerSelection() {
        // Reads the application's cached config again rather than the lists stored here.
        val b2CconfigResults = FenviZaApplication.getInstance().b2cCategoryResult
        mView.onSpinnerSelected(b2CconfigResults)
    }

    fun collapseFab(): Boolean {
        return mView.collapseFab()
    }

    fun setCurrentLocation() {
        mView.setCurrentLocation();
    }


    /**
     * These lifecycle methods only forward to the view, in whatever order the fragment calls them.
     */
    fun onStart() {
        mView.onStart()
    }

    fun onPause() {
        mView.onPause()
    }

    fun onStop() {
        mView.onStop()
    }

    fun onResume() {
        mView.onResume()
    }

    fun onLowMemory() {
        mView.onLowMemory()
    }

    fun onDestroyView() {
        mView.onDestroyView()
    }



}
