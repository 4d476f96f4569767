/*
 * Shows the home screen inside a HomeScreenActivity and passes most lifecycle callbacks to a
 * HomeScreenInteractor built by HomeScreenBuilder in onAttach. The interactor gets the fragment
 * and saved state in onCreateView rather than onCreate, then the inflated view in onViewCreated
 * once the app bar is collapsed. For onStart, onPause, onStop, onResume, onLowMemory and
 * onDestroyView it runs before the superclass method. The public methods let the activity refresh
 * the view, update the spinner selection, set the current location and query the fab.
 */
package com.fenviza.inrestoc.fragments

import android.content.Context
import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.View
import android.view.ViewGroup
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.homescreen.HomeScreenBuilder
import com.fenviza.inrestoc.homescreen.HomeScreenInteractor
import kotlin.jvm.JvmStatic

class HomeScreenFragment : Fragment() {

    /**
     * Assigned in onAttach, before any other callback here reads it.
     */
    private lateinit var mInteractor: HomeScreenInteractor

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Runs on every view creation, so a fragment whose view is rebuilt passes its saved state,
        // null on first creation, to the interactor again.
        mInteractor.onCreate(this, savedInstanceState)
        return inflater.inflate(R.layout.fragment_home_screen, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        val appBarLayout = activity?.findViewById<View>(R.id.appbar) as AppBarLayout
        appBarLayout.setExpanded(false)

        activity?.supportInvalidateOptionsMenu()

        mInteractor.onViewCreated(view)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        mInteractor =
            HomeScreenBuilder().build(activity as HomeScreenActivity).interactor as HomeScreenInteractor
        mInteractor.onAttach(activity as FragmentActivity)
    }

    override fun onStart() {
        mInteractor.onStart()
        super.onStart()
    }
    override fun onPause() {
        mInteractor.onPause()
        super.onPause()
    }
    override fun onStop() {
        mInteractor.onStop()
        super.onStop()
    }
    override fun onResume() {
        mInteractor.onResume()
        super.onResume()
    }
    override fun onLowMemory() {
        mInteractor.onLowMemory()
        super.onLowMemory()
    }

    /**
     * The interactor cleans up while the view still exists, before super.onDestroyView releases
     * it.
     */
    override fun onDestroyView() {
        mInteractor.onDestroyView()
        super.onDestroyView()
    }

    fun refreshView()
    {
        mInteractor.refreshView()
    }

    fun setSpinnerSelection()
    {
        mInteractor.setSpinnerSelection()
    }

    fun updateB2CList()
    {
        mInteractor.setSpinnerSelection()
    }

    /**
     * The answer comes straight from the interactor's collapseFab call, which runs each time this
     * is asked.
     */
    fun isFabExpanded() : Boolean
    {
        return mInteractor.collapseFab()
    }

    fun setCurrentLocation()
    {
        mInteractor.setCurrentLocation()
    }

    companion object {
        @JvmStatic
        fun newInstance(): HomeScreenFragment {
            return HomeScreenFragment()
        }
    }
}
