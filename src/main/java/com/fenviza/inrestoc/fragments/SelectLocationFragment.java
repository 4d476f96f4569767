package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.ordertypeselector.controller.ISelectLocationController;
import com.fenviza.inrestoc.ordertypeselector.controller.SelectLocationController;
import com.fenviza.inrestoc.ordertypeselector.view.ISelectLocationUI;
import com.fenviza.inrestoc.ordertypeselector.view.SelectLocationBaseUI;

/**
 * extension of android.support.v4.app.Fragment.
 * Lets the user pick the city and then the locality (delivery, catering) or the outlet (pickup)
 * before the menu opens. The int argument "status" says which of these flows runs.
 */
public class SelectLocationFragment extends Fragment {

    private View ret;

    private ISelectLocationUI iSelectLocationUI;
    private ISelectLocationController iSelectLocationController;

    public SelectLocationFragment()
    {
        super();
    }

    public static SelectLocationFragment newInstance() {
        SelectLocationFragment frag = new SelectLocationFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        ret = inflater.inflate(R.layout.fragment_select_location, container, false);
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appbar.setExpanded(false);

        int status = 2;
        if (getArguments() != null)
            status = getArguments().getInt("status", 2);

        iSelectLocationUI = new SelectLocationBaseUI(status);
        iSelectLocationController = new SelectLocationController(getActivity(), iSelectLocationUI);

        // The UI needs the controller and the activity before it builds its adapters and clears the
        // cart, so it is attached first; the cities are requested once the views exist.
        iSelectLocationUI.attachController(iSelectLocationController, getActivity());
        iSelectLocationUI.onCreate(ret, this);
        iSelectLocationController.onCreate();
        getActivity().supportInvalidateOptionsMenu();
    }
}
