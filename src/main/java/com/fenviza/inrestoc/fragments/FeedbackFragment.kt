/*
 * Shows the feedback screen inside a HomeScreenActivity and forwards its lifecycle to a
 * FeedbackInteractor made by FeedbackBuilder. The interactor is built in onAttach, which the
 * framework runs before onCreate, so onCreate and every later call can use it. It receives the
 * fragment in onCreate and the inflated view in onViewCreated. Both public methods ask it to
 * update its spinner selection.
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
import com.fenviza.inrestoc.feedback.FeedbackBuilder
import com.fenviza.inrestoc.feedback.FeedbackInteractor
import kotlin.jvm.JvmStatic

class FeedbackFragment : Fragment() {

    /**
     * Assigned only in onAttach; reading it before then throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var mInteractor: FeedbackInteractor

    companion object {
        @JvmStatic
        fun newInstance(): FeedbackFragment {
            return FeedbackFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mInteractor.onCreate(this)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        (activity as HomeScreenActivity).supportActionBar?.setTitle(
            activity?.getString(
                R.string.feedback
            ))
        return inflater.inflate(R.layout.fragment_feedback, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        mInteractor.onViewCreated(view)

        // Collapses the shared app bar so the screen opens under a collapsed header; the cast
        // throws if the activity has no AppBarLayout with this id.
        val appBarLayout = activity?.findViewById<View>(R.id.appbar) as AppBarLayout
        appBarLayout.setExpanded(false)

        activity?.supportInvalidateOptionsMenu()
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
    }

    override fun onAttach(context: Context?) {
        super.onAttach(context)

        // The builder's interactor is cast down to FeedbackInteractor, so a ClassCastException
        // follows if the builder yields another type.
        mInteractor =
            FeedbackBuilder().build(activity as HomeScreenActivity).interactor as FeedbackInteractor
        mInteractor.onAttach(activity as FragmentActivity)
    }

    fun setSpinnerSelection()
    {
        mInteractor.setSpinnerSelection()
    }

    fun updateB2CList()
    {
        mInteractor.setSpinnerSelection()
    }

}
