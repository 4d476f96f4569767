/*
 * Groups a parent rating's key, name and score with the list of its child ratings.
 */
package com.fenviza.inrestoc.feedback.data

class ParentRating {
    lateinit var mParentRatingKey: String
    lateinit var mParentRatingName: String
    /**
     * -1 means not yet rated.
     */
    var mParentRating = -1
    var mChildRatingList: ArrayList<ChildRating> = ArrayList<ChildRating>()

    fun setParentRating(rating: Int) {
        this.mParentRating = rating
    }
}
