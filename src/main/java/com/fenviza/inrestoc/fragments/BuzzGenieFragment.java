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
import com.fenviza.inrestoc.buzzmanager.view.BuzzGenieBaseUI;
import com.fenviza.inrestoc.buzzmanager.view.IBuzzGenieUI;

/**
 * an extension of android.support.v4.app.Fragment.
 * Hosts the buzz genie UI (a message for a chosen table) and its controller. It is registered
 * under the tag BUZZ_GENIE_FRAGMENT_TAG.
 */

public class BuzzGenieFragment extends Fragment {

    /**
     * Set in onCreateView and handed to the UI in onActivityCreated, which runs after it.
     */
    private View ret;

    private IBuzzGenieUI iBuzzGenieUI;
    private IBuzzWaiterController iBuzzWaiterController;

    public BuzzGenieFragment() {
        super();
    }

    public static BuzzGenieFragment newInstance() {
        BuzzGenieFragment frag = new BuzzGenieFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ret = inflater.inflate(R.layout.buzz_genie_layout, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.buzz_genie));
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appbar.setExpanded(false);

        // The controller is built and started first and attached to the UI before the UI's
        // onCreate, because the UI asks the controller for the table list as soon as it is built.
        iBuzzGenieUI = new BuzzGenieBaseUI();
        iBuzzWaiterController = new BuzzWaiterController(getActivity(), iBuzzGenieUI);
        iBuzzWaiterController.onCreate();
        iBuzzGenieUI.attachController(iBuzzWaiterController);
        iBuzzGenieUI.onCreate(ret);
        // Rebuilds the options menu now that the UI and controller exist.
        getActivity().supportInvalidateOptionsMenu();
    }

    /**
     * Both this and updateB2CList do the same thing. They are ignored until onActivityCreated has
     * created the UI.
     */
    public void setSpinnerSelection() {
        if (iBuzzGenieUI != null) {
            iBuzzGenieUI.setSelectedRestaurant();
        }
    }

    public void updateB2CList() {
        if (iBuzzGenieUI != null) {
            iBuzzGenieUI.setSelectedRestaurant();
        }
    }

    /**
     * Back closes an open table list first; otherwise the UI goes to the home screen.
     */
    public void handleBackPress() {
        if (iBuzzGenieUI != null) {
            iBuzzGenieUI.handleBackPress();
        }
    }
}
