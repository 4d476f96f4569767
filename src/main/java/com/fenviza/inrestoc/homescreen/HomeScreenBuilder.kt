/*
 * Wires up the home screen in dependency order: router first, then the interactor that wraps it,
 * then the view that calls back into the interactor.
 */
package com.fenviza.inrestoc.homescreen

import com.fenviza.inrestoc.baseriblet.Builder
import com.fenviza.inrestoc.baseriblet.Component
import com.fenviza.inrestoc.fragments.HomeScreenActivity

class HomeScreenBuilder : Builder {
    override fun build(activity: HomeScreenActivity): Component {
        val router = HomeScreenRouter(activity)
        val interactor = HomeScreenInteractor(router)
        val view = HomeScreenView(interactor)
        // The view can only be made after the interactor, so it is passed in by setter. Reading
        // mView before this point throws.
        interactor.setView(view)
        return HomeScreenComponent(this, interactor, router)
    }
}
