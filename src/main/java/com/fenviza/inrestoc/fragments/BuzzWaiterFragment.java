/*
 * Shows the buzz manager screen. onCreateView inflates the layout, keeps it in ret and sets the
 * action bar title. onActivityCreated then collapses the app bar, wraps that view in a UI object,
 * builds a controller around the UI and links the two. setSpinnerSelection and updateB2CList make
 * the same UI call, and both do nothing until onActivityCreated has built the UI.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.controller.BuzzWaiterController;
import com.fenviza.inrestoc.buzzmanager.controller.IBuzzWaiterController;
import com.fenviza.inrestoc.buzzmanager.view.BuzzWaiterBaseUI;
import com.fenviza.inrestoc.buzzmanager.view.IBuzzWaiterUI;

/**
 * an extension of android.support.v4.app.Fragment.
 * Hosts the buzz manager UI and its controller.
 */

public class BuzzWaiterFragment extends Fragment{

    /**
     * Root view saved by onCreateView so that onActivityCreated, which runs later, can pass it to
     * the UI object.
     */
    private View ret;

    private IBuzzWaiterUI iBuzzWaiterUI;
    private IBuzzWaiterController iBuzzWaiterController;

    public BuzzWaiterFragment(){
        super();
    }

    public static BuzzWaiterFragment newInstance() {
        BuzzWaiterFragment frag=new BuzzWaiterFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // attachToRoot is false because the fragment manager adds the returned view to container
        // itself. The cast below needs the host activity to be a HomeScreenActivity, or it throws
        // ClassCastException.
        ret = inflater.inflate(R.layout.buzzmanagerlayout, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.buzz_manager));
        return ret;
    }


    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appbar.setExpanded(false);

        // The controller is built around the UI and started before the UI is given the controller
        // through attachController.
        iBuzzWaiterUI = new BuzzWaiterBaseUI(ret);
        iBuzzWaiterController = new BuzzWaiterController(getActivity(), iBuzzWaiterUI);
        iBuzzWaiterController.onCreate();
        iBuzzWaiterUI.attachController(iBuzzWaiterController);
        // Rebuilds the options menu for this screen.
        getActivity().supportInvalidateOptionsMenu();

    }

    public void setSpinnerSelection()
    {
        if (iBuzzWaiterUI != null) {
            iBuzzWaiterUI.setSelectedRestaurant();
        }
    }

    /**
     * Makes the same call as setSpinnerSelection, and is likewise ignored until onActivityCreated
     * has run.
     */
    public void updateB2CList() {
        if (iBuzzWaiterUI != null) {
            iBuzzWaiterUI.setSelectedRestaurant();
        }
    }
}
