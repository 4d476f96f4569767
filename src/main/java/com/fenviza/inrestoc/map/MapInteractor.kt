/*
 * Relays the hosting fragment's lifecycle and UI events to the MapView, and passes navigation
 * requests to the router. onCreate stores the saved state, and onViewCreated later hands that
 * state to the view. onAttach keeps the activity. Because the fields are lateinit, setView must be
 * called before any event method, and mFragment and mActivity stay unset until onCreate and
 * onAttach have run.
 */
package com.fenviza.inrestoc.map

import android.os.Bundle
import android.support.v4.app.FragmentActivity
import android.view.View
import com.fenviza.inrestoc.baseriblet.Interactor
import com.fenviza.inrestoc.fragments.MapFragment

public class MapInteractor(mRouter: MapRouter) : Interactor(mRouter) {
    lateinit var mView: MapView
    lateinit var mFragment: MapFragment
    lateinit var mActivity: FragmentActivity
    /**
     * Null when the fragment starts without saved state; onViewCreated forwards whatever onCreate
     * stored last.
     */
    private var mSavedInstanceState: Bundle? = null

    fun setView(view: MapView) {
        mView = view
    }

    fun onCreate(mapFragment: MapFragment, savedInstanceState: Bundle?) {
        mFragment = mapFragment
        mSavedInstanceState = savedInstanceState
    }

    fun onViewCreated(view: View) {
        mView.onViewCreated(view, mSavedInstanceState)
    }

    fun onAttach(activity: FragmentActivity) {
        mView.onAttach(activity)
        mActivity = activity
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

    fun onSpinnerSelected() {
        mView.onSpinnerSelected()
    }

    fun onLocationRequestReceived() {
        mView.onLocationRequestReceived()
    }

    fun gotoHomeScreenFragment() {
        router.gotoHomeScreenFragment()
    }

    fun gotoOutletFragment(fragmentName: String, tabs: Int) {
        router.gotoOutletFragment(fragmentName, tabs)
    }

}
