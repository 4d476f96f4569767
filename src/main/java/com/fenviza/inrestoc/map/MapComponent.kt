/*
 * Groups the builder, router and interactor from MapBuilder as one Component; the constructor only
 * copies its arguments into read-only properties.
 */
package com.fenviza.inrestoc.map

import com.fenviza.inrestoc.baseriblet.Component

public class MapComponent(builder: MapBuilder, router: MapRouter, interactor: MapInteractor):Component {
    val builder: MapBuilder
    override val router: MapRouter
    override val interactor: MapInteractor

    init {
        this.builder = builder
        this.router = router
        this.interactor = interactor
    }

}
