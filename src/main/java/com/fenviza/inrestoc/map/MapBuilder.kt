/*
 * Assembles the map screen for a HomeScreenActivity: a router on the activity, an interactor
 * holding it, and a view given the interactor.
 */
package com.fenviza.inrestoc.map

import com.fenviza.inrestoc.baseriblet.Builder
import com.fenviza.inrestoc.baseriblet.Component
import com.fenviza.inrestoc.fragments.HomeScreenActivity

public class MapBuilder: Builder {
    override fun build(activity: HomeScreenActivity): Component {
        val router: MapRouter = MapRouter(activity)
        val interactor: MapInteractor = MapInteractor(router)
        // setView must run before any interactor event, because mView is lateinit.
        interactor.setView(MapView(interactor))
        return MapComponent(this, router, interactor)
    }
}
