/*
 * Keeps two lists of drawable resource ids, one for the selected state and one for the unselected
 * state, and returns them through getters.
 */
package com.fenviza.inrestoc.feedback.data

class FeedbackDrawable(selectedDrawables: ArrayList<Int>, unSelectedDrawables: ArrayList<Int>) {

    private var mSelectedDrawables: ArrayList<Int> = ArrayList()
    private var mUnSelectedDrawables: ArrayList<Int> = ArrayList()

    /**
     * The passed lists replace the defaults by reference, so the caller and this object share
     * them.
     */
    init {
        mSelectedDrawables = selectedDrawables
        mUnSelectedDrawables = unSelectedDrawables
    }

    fun getmSelectedDrawables(): ArrayList<Int> {
        return mSelectedDrawables
    }
    fun getmUnSelectedDrawables(): ArrayList<Int> {
        return mUnSelectedDrawables
    }
}
