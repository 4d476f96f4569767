/*
 * Feedback component that exposes the feature's own router and interactor, plus the builder that
 * made it.
 */
package com.fenviza.inrestoc.feedback

import com.fenviza.inrestoc.baseriblet.Component

class FeedbackComponent(val feedbackBuilder: FeedbackBuilder,
                        override val router: FeedbackRouter,
                        override val interactor: FeedbackInteractor
)
    : Component {
}
