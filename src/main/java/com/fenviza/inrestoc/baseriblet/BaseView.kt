/*
 * Default toast for views, passed on to the application singleton's showToast.
 */
package com.fenviza.inrestoc.baseriblet

import com.fenviza.inrestoc.FenviZaApplication

interface BaseView {
    fun showToast(text: String) {
        FenviZaApplication.getInstance().showToast(text)
    }
}
