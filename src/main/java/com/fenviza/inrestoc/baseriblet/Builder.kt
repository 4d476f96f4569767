/*
 * Contract for building a feature's Component from the hosting HomeScreenActivity.
 */
package com.fenviza.inrestoc.baseriblet

import com.fenviza.inrestoc.fragments.HomeScreenActivity

interface Builder {

    fun build(activity: HomeScreenActivity): Component
}
