/*
 * Base router that drives navigation on the given HomeScreenActivity. It either swaps in the home
 * fragment or hands outlet navigation to the activity.
 */
package com.fenviza.inrestoc.baseriblet

import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.fenviza.inrestoc.fragments.HomeScreenFragment

open class Router {
    open val mActivity: HomeScreenActivity

    constructor(mActivity: HomeScreenActivity) {
        this.mActivity = mActivity
    }

    fun gotoHomeScreenFragment() {
        mActivity.setTitle(R.string.app_name)
        mActivity.replaceContentFragment(HomeScreenFragment.newInstance(),
                "HOME_FRAGMENT_TAG")

        mActivity.supportActionBar?.title = mActivity.resources.getString(R.string.app_name)
        // Clears any subtitle left by an earlier screen.
        mActivity.supportActionBar?.subtitle = ""
    }

    /**
     * tabs is passed to the activity unchanged.
     */
    fun gotoOutletFragment(fragmentName: String, tabs: Int) {
        mActivity.navigateToOutletFragment(fragmentName, tabs)
    }

}
