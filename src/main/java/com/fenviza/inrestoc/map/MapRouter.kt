/*
 * Router for the map screen that only narrows mActivity to HomeScreenActivity.
 */
package com.fenviza.inrestoc.map

import com.fenviza.inrestoc.baseriblet.Router
import com.fenviza.inrestoc.fragments.HomeScreenActivity

public class MapRouter(override val mActivity: HomeScreenActivity) : Router(mActivity) {

}
