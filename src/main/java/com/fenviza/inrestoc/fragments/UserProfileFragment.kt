/*
 * Hosts the user profile screen by building a UI object over the inflated view and a controller,
 * then linking each to the other. The view is inflated in onCreateView and kept in mView so that
 * onActivityCreated can wrap it. The UI and controller exist only after that step, and
 * setProfilePic depends on them. The host activity's title and app bar are adjusted as the screen
 * appears.
 */
package com.fenviza.inrestoc.fragments

import android.os.Bundle
import android.support.design.widget.AppBarLayout
import android.support.v4.app.Fragment
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.userprofile.controller.IUserProfileController
import com.fenviza.inrestoc.userprofile.controller.UserProfileController
import com.fenviza.inrestoc.userprofile.view.IUserProfileUI
import com.fenviza.inrestoc.userprofile.view.UserProfileBaseUI

import kotlin.jvm.JvmStatic

class UserProfileFragment : Fragment() {

    /**
     * Root of the themed layout. It is assigned in onCreateView and read in onActivityCreated.
     */
    private lateinit var mView: View

    /**
     *  UI used by the fragment
     */
    private lateinit var mIUserProfileUI: IUserProfileUI

    /**
     *  User-Interaction controller used by the fragment
     */
    private lateinit var mIUserProfileController: IUserProfileController

    companion object {

        @JvmStatic
        fun newInstance(): UserProfileFragment {
            return UserProfileFragment()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        // Inflate the layout for this fragment
        val contextThemeWrapper = ContextThemeWrapper(activity, R.style.CustomTheme)
        // The cloned inflater uses the wrapped context, so the layout's views take their
        // attributes from CustomTheme rather than the activity theme.
        val localInflater = inflater.cloneInContext(contextThemeWrapper)
        mView = localInflater?.inflate(R.layout.fragment_user_profile, container, false) as View
        // The !! throws if the host activity has no support action bar.
        val supportActionBar = (activity as HomeScreenActivity).supportActionBar!!
        supportActionBar.title = activity?.getString(R.string.user_profile)
        return mView
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        // The host must be a HomeScreenActivity or these casts throw ClassCastException.
        mIUserProfileUI = UserProfileBaseUI(mView, activity as HomeScreenActivity)
        mIUserProfileController = UserProfileController(activity as HomeScreenActivity)
        // Both links are set before mIUserProfileUI.onCreate so the UI can already reach its
        // controller when it starts.
        mIUserProfileController.setUI(mIUserProfileUI)
        mIUserProfileUI.setController(mIUserProfileController)
        mIUserProfileUI.onCreate()
        // Collapses the shared app bar and refreshes the options menu for this screen.
        val appBarLayout = activity?.findViewById(R.id.appbar) as AppBarLayout
        appBarLayout.setExpanded(false)
        activity?.supportInvalidateOptionsMenu()
    }

    override fun onStart() {
        super.onStart()
    }

    override fun onStop() {
        super.onStop()
    }

    override fun onResume() {
        super.onResume()
    }

    override fun onDestroyView() {
        super.onDestroyView()
    }

    /**
     * Passes a picture path to the UI. It is valid only after onActivityCreated, because
     * mIUserProfileUI is lateinit.
     */
    fun setProfilePic(picPath: String) {
        mIUserProfileUI.setProfilePic(picPath)
    }
}
