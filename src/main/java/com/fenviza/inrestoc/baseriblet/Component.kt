/*
 * Pairs a feature's Router with its Interactor as one built unit.
 */
package com.fenviza.inrestoc.baseriblet

interface Component {

    val router: Router
    val interactor: Interactor
}
