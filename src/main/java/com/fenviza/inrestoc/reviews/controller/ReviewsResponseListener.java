/*
 * Receives the JSON array from a successful reviews request, converts it with FenviZaJSONParser
 * and hands the list to the controller's setData.
 */
package com.fenviza.inrestoc.reviews.controller;

import com.android.volley.Response;
import com.fenviza.inrestoc.common.FenviZaJSONParser;

import java.util.ArrayList;

import org.json.JSONArray;

public  class ReviewsResponseListener implements Response.Listener<JSONArray>
{

    IReviewsController reviewsController;

    public ReviewsResponseListener(IReviewsController reviewsController)
    {

        this.reviewsController = reviewsController;
    }

    @Override
    public void onResponse(JSONArray response) {
        // A null body is dropped without calling setData, so the view is neither updated nor told
        // that the list is empty.
        if (response !=null)
        {
            ArrayList<Reviews> reviewsList = FenviZaJSONParser.parseReviewsResponse(response);
            reviewsController.setData(reviewsList);
        }
    }
}
