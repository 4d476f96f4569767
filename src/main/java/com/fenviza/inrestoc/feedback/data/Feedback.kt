/*
 * Pairs an image view with an integer rating and two level strings.
 */
package com.fenviza.inrestoc.feedback.data

import android.widget.ImageView

class Feedback {
    lateinit var view: ImageView
    var rating: Int = 0

    lateinit var level1: String
    lateinit var level2: String
}
