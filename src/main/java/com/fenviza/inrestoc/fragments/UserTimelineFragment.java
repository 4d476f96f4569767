package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.usertimeline.controller.IUserTimelineController;
import com.fenviza.inrestoc.usertimeline.controller.UserTimelineController;
import com.fenviza.inrestoc.usertimeline.view.UserTimelineBaseUI;

/**
 * Hosts the user timeline: builds UserTimelineBaseUI on the inflated layout, registers it with the
 * shared UserTimelineController and asks the controller for the data. The host must be a
 * HomeScreenActivity.
 */
public class UserTimelineFragment extends Fragment {

    private View mView;

    private UserTimelineBaseUI mUserTimelineBaseUI;
    private IUserTimelineController mIUserTimelineController;

    public UserTimelineFragment() {
        super();
    }

    public static UserTimelineFragment newInstance() {
        return new UserTimelineFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        mView = inflater.inflate(R.layout.fragment_user_timeline, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar().setTitle(getActivity().getString(R.string.user_timeline));
        return mView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The UI is registered as an observer before the request starts, so it gets the answer.
        mIUserTimelineController = UserTimelineController.getInstance(getActivity());
        mUserTimelineBaseUI = new UserTimelineBaseUI(mIUserTimelineController, mView);
        mIUserTimelineController.addDataChangeObserver(mUserTimelineBaseUI);
        mIUserTimelineController.onCreate();

        AppBarLayout appbar = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        appbar.setExpanded(false);
        getActivity().supportInvalidateOptionsMenu();
    }

    @Override
    public void onDestroyView() {
        // The controller is shared, so this screen's UI is removed from it and its cached data
        // cleared.
        if (mIUserTimelineController != null) {
            mIUserTimelineController.removeObserver(mUserTimelineBaseUI);
            mIUserTimelineController.onDestroy();
        }
        super.onDestroyView();
    }
}
