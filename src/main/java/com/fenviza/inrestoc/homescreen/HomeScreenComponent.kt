/*
 * Holds the builder, interactor and router of one home screen together.
 */
package com.fenviza.inrestoc.homescreen

import com.fenviza.inrestoc.baseriblet.Component

class HomeScreenComponent(val builder: HomeScreenBuilder, override val interactor: HomeScreenInteractor,
                          override val router: HomeScreenRouter) : Component
