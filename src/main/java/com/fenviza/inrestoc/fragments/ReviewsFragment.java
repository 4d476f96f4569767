/*
 * Shows the reviews screen. Unlike the other fragments, it builds its UI and controller in
 * onStart. This means each start, including a return from the background, creates a new UI and
 * controller around the same root view saved in onCreateView. setSpinnerSelection and
 * updateB2CList forward to the current UI and are ignored before the first onStart.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.reviews.controller.IReviewsController;
import com.fenviza.inrestoc.reviews.controller.ReviewsController;
import com.fenviza.inrestoc.reviews.view.IReviewsUI;
import com.fenviza.inrestoc.reviews.view.ReviewsBaseUI;

/**
 *an extension of android.support.v4.app.Fragment
 */
public class ReviewsFragment extends Fragment{

    /**
     * Root view kept from onCreateView and handed to a new UI on every onStart.
     */
    private View ret;

    private IReviewsUI iReviewsUI;
    private IReviewsController iReviewsController;

    public ReviewsFragment()
    {
        super();
    }

    public static ReviewsFragment newInstance() {
        ReviewsFragment frag=new ReviewsFragment();
        return frag;
    }

    /**
     * Ignored until onStart has created a UI; after that it reaches only the newest one.
     */
    public void setSpinnerSelection()
    {
        if (iReviewsUI != null) {
            iReviewsUI.setSpinnerSelection();
        }
    }

    public void updateB2CList() {
        if (iReviewsUI != null) {
            iReviewsUI.updateB2CList();
        }
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ret = inflater.inflate(R.layout.reviewslayout, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.reviews));
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    @Override
    public void onStart() {
        // All setup runs before super.onStart(), which is called last. It needs the activity's
        // layout to hold an AppBarLayout with id appbar.
        AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appbar.setExpanded(false);

        // Replaces any UI and controller left from an earlier start; the old pair is no longer
        // referenced here.
        iReviewsUI = new ReviewsBaseUI();
        iReviewsController = new ReviewsController(getActivity(), iReviewsUI);
        iReviewsController.onCreate();
        iReviewsUI.attachController(iReviewsController);
        iReviewsUI.onCreate(ret, this);
        getActivity().supportInvalidateOptionsMenu();
        super.onStart();
    }

}
