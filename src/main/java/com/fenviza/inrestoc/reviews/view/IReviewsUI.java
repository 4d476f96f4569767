/*
 * Declares what a reviews controller needs from its view: setup through attachController and
 * onCreate, delivery of lists and empty or progress states, and reload requests through
 * getReviews, setSpinnerSelection or updateB2CList.
 */
package com.fenviza.inrestoc.reviews.view;

import android.view.View;

import com.fenviza.inrestoc.fragments.ReviewsFragment;
import com.fenviza.inrestoc.reviews.controller.IReviewsController;
import com.fenviza.inrestoc.reviews.controller.Reviews;

import java.util.List;

public interface IReviewsUI {
    void onCreate(View view, ReviewsFragment reviewsFragment);

    void setDataToListView(List<Reviews> reviewsList);

    void attachController(IReviewsController iReviewsController);

    void dismissProgressbar();

    void setSpinnerSelection();

    void getReviews();
    void updateB2CList();

    void showEmptyMessage();
}
