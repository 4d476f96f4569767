/*
 * Turns interactor requests into navigation on the home activity. Three methods switch the shown
 * fragment and set the action bar title for the same nav item id. The last method opens a social
 * media link, sending the Facebook item through the Facebook app when that app is installed and
 * enabled.
 */
package com.fenviza.inrestoc.homescreen

import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.net.Uri
import android.support.design.widget.Snackbar
import android.support.v4.app.FragmentActivity
import android.view.View
import com.fenviza.inrestoc.R
import com.fenviza.inrestoc.baseriblet.Router
import com.fenviza.inrestoc.fragments.HomeScreenActivity
import com.wangjie.rapidfloatingactionbutton.contentimpl.labellist.RFACLabelItem

class HomeScreenRouter(override val mActivity: HomeScreenActivity) : Router(mActivity) {

    /**
     * The parameter shadows the router's own mActivity and must be a HomeScreenActivity, or the
     * cast throws. After the cast, the title call reaches that activity's method without a second
     * cast.
     */
    fun showReserveTableScreen(mActivity: FragmentActivity) {
        (mActivity as HomeScreenActivity).navigateFragments(R.id.nav_item_reserve_table)
        mActivity.navigateActionBarTitle(R.id.nav_item_reserve_table, true)
    }

    fun showMenuScreen(mActivity: FragmentActivity) {
        (mActivity as HomeScreenActivity).navigateFragments(R.id.nav_item_menu)
        mActivity.navigateActionBarTitle(R.id.nav_item_menu, true)
    }

    fun showCateringScreen(mActivity: FragmentActivity) {
        (mActivity as HomeScreenActivity).navigateFragments(R.id.nav_item_catering)
        mActivity.navigateActionBarTitle(R.id.nav_item_catering, true)
    }

    fun openSocialMediaPage(mActivity: FragmentActivity, url: String?, item: RFACLabelItem<*>) {
        // A null or empty URL starts no activity; instead, a snackbar on the content view names
        // the item's label.
        if (url != null && url.length != 0) {
            val socialMediaIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
            // The item is matched by its label text against the string resource, and any other
            // label opens a plain view intent.
            if (item.label == mActivity.resources.getString(R.string.facebook)) {
                mActivity.startActivity(getFacebookIntent(mActivity, url))
            } else {
                mActivity.startActivity(socialMediaIntent)
            }
        } else {
            val mainLayout: View = mActivity.findViewById<View>(android.R.id.content)
            Snackbar.make(mainLayout, "Restaurant does not have " + item.label + " page", Snackbar.LENGTH_LONG).show()
        }
    }

    private fun getFacebookIntent(context: Activity, url: String) : Intent {
        var uri = Uri.parse(url)
        try {
            // When the package is absent, the exception is swallowed and the web URI is kept. A
            // disabled app also keeps the web URI.
            val applicationInfo = context.packageManager.getApplicationInfo("com.facebook.katana", 0)
            if(applicationInfo.enabled){
                // The original URL is inserted without encoding as the href value.
                uri = Uri.parse("fb://facewebmodal/f?href=$url")
            }
        } catch (ignored : PackageManager.NameNotFoundException) {}

        return Intent(Intent.ACTION_VIEW, uri)
    }
}
