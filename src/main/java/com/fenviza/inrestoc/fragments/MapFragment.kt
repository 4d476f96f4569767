/*
 * Shows a map screen inside the home activity and hands nearly all work to a MapInteractor. The
 * interactor is built in onAttach, which runs before onCreate, so onCreate and the later callbacks
 * can forward to it. The fragment itself only sets the toolbar title, inflates the layout,
 * collapses the app bar, and passes lifecycle and user events along.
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
import com.fenviza.inrestoc.map.MapBuilder
import com.fenviza.inrestoc.map.MapInteractor

class MapFragment : Fragment() {

    companion object {

        fun newInstance() =
                MapFragment().apply {
        }
    }
    /**
     * Assigned in onAttach, so reading it before the fragment is attached throws because it is
     * lateinit.
     */
    private lateinit var mInteractor : MapInteractor

    override fun onCreate(savedInstanceState: Bundle?) {

        super.onCreate(savedInstanceState)
        mInteractor.onCreate(this, savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {

        (activity as HomeScreenActivity).supportActionBar?.title=activity?.getString(R.string.get_directions)

        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_location_info, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mInteractor.onViewCreated(view)
        // Collapses the shared app bar and invalidates the menu so the activity rebuilds its
        // options for this screen.
        val appBarLayout = activity?.findViewById(R.id.appbar) as AppBarLayout
        appBarLayout.setExpanded(false)
        activity?.supportInvalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)
        val builder = MapBuilder()
        // The host must be a HomeScreenActivity or this cast throws ClassCastException, and the
        // builder's interactor is likewise cast to MapInteractor.
        mInteractor = builder.build(activity as HomeScreenActivity).interactor as MapInteractor
        mInteractor.onAttach(activity as FragmentActivity)
    }

    override fun onStop() {
        // This callback and the ones that follow notify the interactor before the superclass
        // handler runs.
        mInteractor.onStop()
        super.onStop()
    }

    override fun onResume() {
        mInteractor.onResume()
        super.onResume()
    }

    override fun onPause() {
        mInteractor.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        mInteractor.onDestroyView()
        super.onDestroyView()
    }

    override fun onLowMemory() {
        mInteractor.onLowMemory()
        super.onLowMemory()
    }



    /**
     * Lets the host pass a location request on to the interactor. It is valid only after onAttach
     * has set mInteractor.
     */
    fun onLocationRequestReceived() {
        mInteractor.onLocationRequestReceived()
    }

    /**
     * Forwards a spinner selection from the host to the interactor.
     */
    fun onSpinnerSelected(){
        mInteractor.onSpinnerSelected()
    }

}
