/*
 * Contract between the reviews screen and its controller for loading, holding and resetting a
 * paged list of Reviews.
 */
package com.fenviza.inrestoc.reviews.controller;

import android.content.Context;

import java.util.List;

public interface IReviewsController {

    void onCreate();

    Context getContext();

    List<Reviews> getData();

    void setData(List<Reviews> reviews);

    void setNullToList();

    void getDataFromServer();
}
