/*
 * Holds one child rating's key, name, score and the key of its parent rating.
 */
package com.fenviza.inrestoc.feedback.data

class ChildRating {
    lateinit var mChildRatingKey: String
    /**
     * -1 means not yet rated.
     */
    var mChildRating: Int = -1
    lateinit var mChildRatingName: String
    lateinit var mParentRatingKey: String

    fun setChildRating(rating: Int) {
        this.mChildRating = rating
    }
}
