/*
 * Shows the delivery type choice and picks one of two layouts by the "isCatering" argument. Unlike
 * the other fragments, it does all of its setup in onCreateView. There it collapses the app bar,
 * creates the UI, sets its catering flag, builds and starts the controller and attaches it
 * together with the activity. Only after that does the UI receive the inflated view and this
 * fragment. updateB2CList forwards to the UI once it exists.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.ordertypeselector.controller.ChooseDeliveryController;
import com.fenviza.inrestoc.ordertypeselector.controller.IChooseDeliveryController;
import com.fenviza.inrestoc.ordertypeselector.view.ChooseDeliveryBaseUI;
import com.fenviza.inrestoc.ordertypeselector.view.IChooseDeliveryUI;

/**
 * Representing an extension of android.support.v4.app.Fragment.
 * This fragment lets the user choose the delivery type, with a separate layout for catering.
 */

public class ChooseDeliveryTypeFragment extends Fragment {

    private View ret;

    private IChooseDeliveryUI iChooseDeliveryUI;
    private IChooseDeliveryController iChooseDeliveryController;

    public ChooseDeliveryTypeFragment()
    {
        super();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    public static ChooseDeliveryTypeFragment newInstance() {
        ChooseDeliveryTypeFragment frag=new ChooseDeliveryTypeFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {


        // A missing arguments bundle and a missing key both mean not catering. For example,
        // newInstance() sets no arguments, so the screen gets fragment_choose_deliverytype.
        boolean isCatering = false;
        if(getArguments() != null)
            isCatering = getArguments().getBoolean("isCatering",false);

        View view;
       if(isCatering) {
           view = inflater.inflate(R.layout.fragment_choose_catering_deliverytype, container, false);
       }
        else {
           view = inflater.inflate(R.layout.fragment_choose_deliverytype, container, false);
       }

        // This searches the activity's hierarchy, not the new view, so the activity layout must
        // hold an AppBarLayout with id appbar.
        AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appbar.setExpanded(false);

        iChooseDeliveryUI = new ChooseDeliveryBaseUI();
        // The catering flag is set on the UI before the controller is built and started.
        iChooseDeliveryUI.setCateringEnabled(isCatering);
        iChooseDeliveryController = new ChooseDeliveryController(getActivity(), iChooseDeliveryUI);
        iChooseDeliveryController.onCreate();
        iChooseDeliveryUI.attachController(iChooseDeliveryController, getActivity());
        // The UI receives its view and fragment last, after its controller is attached.
        iChooseDeliveryUI.onCreate(view, this);
        getActivity().supportInvalidateOptionsMenu();
        return view;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }


    /**
     * Ignored if onCreateView has not yet built the UI.
     */
    public void updateB2CList() {
        if (iChooseDeliveryUI != null) {
            iChooseDeliveryUI.updateB2CList();
        }
    }

}
