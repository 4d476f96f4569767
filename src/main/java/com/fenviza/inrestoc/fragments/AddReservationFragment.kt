/*
 * Shows the reserve-a-table screen inside a HomeScreenActivity. onCreateView inflates the layout
 * and sets the action bar title. onActivityCreated then builds an AddReservationBaseUI over that
 * view and an AddReservationController over the UI, and links the two both ways. The activity's
 * two public calls both ask the UI to set its selected restaurant, and onDestroyView hands
 * teardown to the UI.
 */
package com.fenviza.inrestoc.fragments

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.addreservation.controller.AddReservationController
import com.fenviza.inrestoc.addreservation.controller.IAddReservationController
import com.fenviza.inrestoc.addreservation.view.AddReservationBaseUI
import com.fenviza.inrestoc.addreservation.view.IAddReservation

class AddReservationFragment : Fragment() {

    private lateinit var mIAddReservation: IAddReservation
    private lateinit var mIAddReservationController: IAddReservationController

    /**
     * Root view kept from onCreateView so that onActivityCreated can hand it to the UI; it must be
     * set before that call.
     */
    private lateinit var ret: View

    companion object {
        fun newInstance(): AddReservationFragment {
            return AddReservationFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Inflated with attachToRoot false because the fragment manager adds the returned view to
        // container itself; the cast and !! after it throw if the host is not a HomeScreenActivity
        // or has no support action bar.
        ret = inflater.inflate(R.layout.reserve_a_table_screen, container, false)
        (activity as HomeScreenActivity).supportActionBar!!.setTitle(
            activity?.getString(
                R.string.reserve_a_table
            )
        )
        return ret
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val appBarLayout = activity?.findViewById<View>(R.id.appbar) as AppBarLayout
        appBarLayout.setExpanded(false)
        // The UI is built first because the controller's constructor takes it; setController then
        // gives the UI its controller, closing the loop.
        mIAddReservation = AddReservationBaseUI(ret, activity as HomeScreenActivity)
        mIAddReservationController = AddReservationController(mIAddReservation, activity as HomeScreenActivity)
        mIAddReservation.setController(mIAddReservationController)
        // Asks the activity to rebuild its options menu now that this screen is shown.
        activity?.supportInvalidateOptionsMenu()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        mIAddReservation.onDestroy()

    }

    fun setSpinnerSelection() {
        mIAddReservation.setSelectedRestaurant()
    }

    fun updateB2CList()
    {
        mIAddReservation.setSelectedRestaurant()
    }
}
