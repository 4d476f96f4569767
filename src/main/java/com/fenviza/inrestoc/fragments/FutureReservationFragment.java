package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.futurereservation.controller.FutureReservationController;
import com.fenviza.inrestoc.futurereservation.controller.IFutureReservationController;
import com.fenviza.inrestoc.futurereservation.view.FutureReservationBaseUI;

/**
 * an extension of android.support.v4.app.Fragment.
 * Hosts the future reservations list and wires it to the controller, which reports back to the
 * UI as an observer. It is registered under the tag FUTURERSV_FRAGMENT_TAG.
 */

public class FutureReservationFragment extends Fragment {

    /**
     * Set in onCreateView and handed to the UI in onActivityCreated, which runs after it.
     */
    private View ret;

    private FutureReservationBaseUI mFutureReservationBaseUI;
    private IFutureReservationController mIFutureReservationController;

    public FutureReservationFragment() {
        super();
    }

    public static FutureReservationFragment newInstance() {
        FutureReservationFragment frag = new FutureReservationFragment();
        return frag;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        ret = inflater.inflate(R.layout.future_reservation_screen, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.future_reservations_title));
        return ret;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appbar.setExpanded(false);

        // The UI is registered as an observer before the controller's onCreate starts the first
        // fetch, so the result reaches it.
        mIFutureReservationController = FutureReservationController.getInstance(getActivity());
        mFutureReservationBaseUI = new FutureReservationBaseUI(mIFutureReservationController, ret);
        mIFutureReservationController.addDataChangeObserver(mFutureReservationBaseUI);
        mIFutureReservationController.onCreate();
        // Rebuilds the options menu now that the UI and controller exist.
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The controller is a singleton, so this UI must stop observing it when its views go.
        if (mIFutureReservationController != null) {
            mIFutureReservationController.removeObserver(mFutureReservationBaseUI);
            mIFutureReservationController.onDestroy();
        }
    }

    /**
     * Checks the newly selected outlet and fetches its reservations. Ignored until
     * onActivityCreated has created the UI.
     */
    public void setSpinnerSelection() {
        if (mFutureReservationBaseUI != null) {
            mFutureReservationBaseUI.setSpinnerSelection();
        }
    }

    public void updateB2CList() {
        if (mFutureReservationBaseUI != null) {
            mFutureReservationBaseUI.updateB2CList();
        }
    }
}
