/*
 * Shows the orders screen. onCreateView inflates the layout and keeps it in ret. onActivityCreated
 * collapses the app bar and asks the HomeScreenActivity for delivery addresses. It then builds the
 * orders UI and controller, starts the controller, attaches it to the UI and finally gives the UI
 * the stored view and this fragment.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.order.controller.IOrdersController;
import com.fenviza.inrestoc.order.controller.OrdersController;
import com.fenviza.inrestoc.order.view.IOrdersUI;
import com.fenviza.inrestoc.order.view.OrdersBaseUI;

/**
 * extension of android.support.v4.app.Fragment.
 */
public class OrdersFragment extends Fragment {

    private View ret;

    private IOrdersUI iOrdersUI;
    private IOrdersController iOrdersController;

    public OrdersFragment()
    {
        super();

    }

    public static OrdersFragment newInstance() {
        OrdersFragment frag=new OrdersFragment();
        return frag;
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ret = inflater.inflate(R.layout.order_fragment, container, false);
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The activity's layout must contain an AppBarLayout with id appbar. The delivery address
        // request that follows needs the host to be a HomeScreenActivity.
        AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appbar.setExpanded(false);
        ((HomeScreenActivity)getActivity()).getDeliveryAddresses();

        iOrdersUI = new OrdersBaseUI();
        iOrdersController = new OrdersController(getActivity(), iOrdersUI);

        iOrdersController.onCreate();
        iOrdersUI.attachController(iOrdersController);
        // The UI receives the view only after its controller has been started and attached.
        iOrdersUI.onCreate(ret, this);
        getActivity().supportInvalidateOptionsMenu();


    }

    @Override
    public void onStart() {
        super.onStart();
    }
}
