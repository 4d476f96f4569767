/*
 * Wires the feedback feature by building its router, interactor and view, then bundling them in a
 * component.
 */
package com.fenviza.inrestoc.feedback

import com.fenviza.inrestoc.baseriblet.Builder
import com.fenviza.inrestoc.baseriblet.Component
import com.fenviza.inrestoc.fragments.HomeScreenActivity

class FeedbackBuilder: Builder {
    override fun build(activity: HomeScreenActivity): Component {

        val router = FeedbackRouter(activity)
        val interactor = FeedbackInteractor(router)
        // The view needs the interactor, so it is attached after the interactor is constructed.
        interactor.setView(FeedbackView(interactor))

        return FeedbackComponent(this, router, interactor)
    }
}
