/*
 * Loads reviews for the restaurant in FenviZaConstant.RestaurantID page by page and passes them to
 * the IReviewsUI view. onCreate creates the list and sends the first GET request through the
 * shared request manager. ReviewsResponseListener parses the reply and calls setData, which
 * appends to the list and refreshes the view. Each later getDataFromServer call asks for the next
 * page by sending the current list size as skip, so the list and the offset must stay in step.
 */
package com.fenviza.inrestoc.reviews.controller;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.android.volley.Request;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.network.FenviZaJsonArrayRequest;
import com.fenviza.inrestoc.network.FenviZaNetworkReqManager;
import com.fenviza.inrestoc.reviews.view.IReviewsUI;

import java.util.ArrayList;
import java.util.List;

public class ReviewsController implements IReviewsController {

    private List<Reviews> mReviews;
    private Activity mActivity;

    IReviewsUI reviewsView;

    public ReviewsController(Activity activity,IReviewsUI reviewsUI) {
        this.mActivity = activity;
        this.reviewsView = reviewsUI;
    }

    /**
     * Must run before getData, setData or getDataFromServer, since they use mReviews, which is
     * null until here.
     */
    @Override
    public void onCreate() {

        mReviews = new ArrayList<>();
        getDataFromServer();

    }

    @Override
    public Context getContext()  {
        return mActivity;
    }


    @Override
    public List<Reviews> getData() {
        return mReviews;
    }

    /**
     * A null or empty page shows the empty message only when nothing has been loaded yet;
     * otherwise the list already shown stays and the progress bar is hidden.
     */
    @Override
    public void setData(List<Reviews> reviews) {
        if (reviews!= null && reviews.size() != 0)
        {
            mReviews.addAll(reviews);
            reviewsView.setDataToListView(mReviews);
        }else {
            if(mReviews.size() == 0)
            {
                reviewsView.showEmptyMessage();
            }else {
                reviewsView.dismissProgressbar();
            }
        }
    }

    @Override
    public void setNullToList() {
        // Gives an empty list rather than null, so a following getDataFromServer starts again with
        // skip=0.
        mReviews = new ArrayList<>();
    }

    @Override
    public void getDataFromServer()
    {
        String path;
        Log.e("ReviewsController", "getDataFromServer: ");
        // Page through the feedback list, skipping the reviews already loaded
        path = "/admin/feedbacklistbyratingdatelimit?"+"resId="+FenviZaConstant.RestaurantID+"&skip="+mReviews.size() ;
        // Example: with 20 reviews loaded, the request is sent with skip=20; the reply goes to
        // ReviewsResponseListener and a failure goes to ReviewsErrorListener.
        FenviZaJsonArrayRequest jsonArrayRequest = new FenviZaJsonArrayRequest(Request.Method.GET,
                FenviZaConstant.serverURL + path, null, new ReviewsResponseListener(this), new ReviewsErrorListener(mActivity));
        FenviZaNetworkReqManager.getInstance(mActivity).sendRequest(jsonArrayRequest);


    }

}
