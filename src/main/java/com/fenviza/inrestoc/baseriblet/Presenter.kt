/*
 * Empty marker interface for presenters, with no members.
 */
package com.fenviza.inrestoc.baseriblet

interface Presenter {
}
