/*
 * Connects a user timeline screen's views to an IUserTimelineController and shows the controller's
 * results in them. The constructor finds every view under the given root and sets up the list and
 * three colour-themed filter buttons. It then registers this object for button clicks and
 * pull-to-refresh. A pull-to-refresh clears the filters, shows progress text and asks the
 * controller for server data. When this object is registered as an Observer, the answer arrives in
 * update as a Message carrying either the item list or an error string. Filter clicks flip one
 * button's activated state and send all three states to the controller.
 */
package com.fenviza.inrestoc.usertimeline.view;

import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.ThemeUtils;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.usertimeline.controller.IUserTimelineController;
import com.fenviza.inrestoc.usertimeline.model.IUserTimelineUpdateIdentifier;
import com.fenviza.inrestoc.util.IntentTools;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class UserTimelineBaseUI implements SwipeRefreshLayout.OnRefreshListener,
        View.OnClickListener, Observer {

    private RecyclerView mUserTimelineListview;

    private SwipeRefreshLayout mUserTimelineRefreshLayout;

    private Button mRsrvFilterButton, mWalkinFilterButton, mFbFilterButton;

    private View mBaseView;

    private ProgressBar mProgressBar;

    private TextView mProgressText;

    private LinearLayout mProgressBarLayout, mInputLayout;

    private IUserTimelineController mIUserTimelineController;

    private UserTimelineAdapter mUserTimelineAdapter;

    private ThemeUtils mTheme;

    /**
     * Order matters: initUI must fill the view fields before initializeListeners attaches to them,
     * or the listener calls would fail on null fields. pBaseView must contain every id looked up
     * in initUI.
     */
    public UserTimelineBaseUI(IUserTimelineController pController,
                              View pBaseView) {

        mBaseView = pBaseView;
        mIUserTimelineController = pController;

        initUI();
        initializeListeners();
    }

    /**
     * Each found view is cast to its expected widget type, so a layout with a different widget
     * under one of these ids fails here with a ClassCastException. The adapter starts with an
     * empty list so the list has something to bind before any data arrives.
     */
    private void initUI() {

        mProgressBarLayout = (LinearLayout) mBaseView.findViewById(R.id.progress_bar_layout);
        mInputLayout = (LinearLayout) mBaseView.findViewById(R.id.timeline_input_layout);

        mUserTimelineRefreshLayout = (SwipeRefreshLayout) mBaseView.findViewById(R.id.user_timeline_refresh_layout);
        mUserTimelineListview = (RecyclerView) mBaseView.findViewById(R.id.user_timeline_list);
        mProgressText = (TextView) mBaseView.findViewById(R.id.timeline_progress_text);
        mProgressBar = (ProgressBar) mBaseView.findViewById(R.id.timeline_progress_bar);
        mRsrvFilterButton = (Button) mBaseView.findViewById(R.id.rsrv_button_filter);
        mWalkinFilterButton = (Button) mBaseView.findViewById(R.id.walkin_button_filter);
        mFbFilterButton = (Button) mBaseView.findViewById(R.id.fb_button_filter);

        mUserTimelineAdapter = new UserTimelineAdapter(mBaseView.getContext());

        mUserTimelineListview.setLayoutManager(new LinearLayoutManager(mBaseView.getContext()));
        mUserTimelineRefreshLayout.setNestedScrollingEnabled(false);
        mUserTimelineListview.setNestedScrollingEnabled(false);
        mUserTimelineListview.setHasFixedSize(false);
        mUserTimelineListview.setAdapter(mUserTimelineAdapter);
        mUserTimelineAdapter.setItems(new ArrayList<>());
        initFilterButtons();
    }

    /**
     * Gives each filter button a rounded background (built from a 5dp value converted to pixels)
     * and pressed-state text colours, each using that button's own colour resource. It then
     * disables all three buttons until a successful data message reaches update.
     */
    private void initFilterButtons() {

        mTheme = new ThemeUtils(mBaseView.getContext());

        mRsrvFilterButton.setBackgroundDrawable(mTheme.getStateListDrawableForMediumRoundedRectangle(
                mRsrvFilterButton,
                Utils.dpToPx(mBaseView.getResources(), 5),
                mBaseView.getResources().getColor(R.color.rsrv_color)
        ));
        mRsrvFilterButton.setTextColor(mTheme.getTextPressedStatesList(
                mRsrvFilterButton,
                mBaseView.getResources().getColor(R.color.rsrv_color)
        ));

        mWalkinFilterButton.setBackgroundDrawable(mTheme.getStateListDrawableForMediumRoundedRectangle(
                mWalkinFilterButton,
                Utils.dpToPx(mBaseView.getResources(), 5),
                mBaseView.getResources().getColor(R.color.walk_in_color)
        ));
        mWalkinFilterButton.setTextColor(mTheme.getTextPressedStatesList(
                mWalkinFilterButton,
                mBaseView.getResources().getColor(R.color.walk_in_color)
        ));

        mFbFilterButton.setBackgroundDrawable(mTheme.getStateListDrawableForMediumRoundedRectangle(
                mFbFilterButton,
                Utils.dpToPx(mBaseView.getResources(), 5),
                mBaseView.getResources().getColor(R.color.fb_color)
        ));
        mFbFilterButton.setTextColor(mTheme.getTextPressedStatesList(
                mFbFilterButton,
                mBaseView.getResources().getColor(R.color.fb_color)
        ));

        setFilterButtonsEnabling(false);
    }

    private void initializeListeners() {

        mRsrvFilterButton.setOnClickListener(this);
        mWalkinFilterButton.setOnClickListener(this);
        mFbFilterButton.setOnClickListener(this);
        mUserTimelineRefreshLayout.setOnRefreshListener(this);
    }

    /**
     * All filters are disabled and deactivated before the fetch, so no stale filter stays applied
     * to the data being replaced. No click can reach the controller until update enables the
     * buttons again. setRefreshing(true) keeps the spinner on until update turns it off.
     */
    @Override
    public void onRefresh() {
        setFilterButtonsEnabling(false);
        mUserTimelineRefreshLayout.setRefreshing(true);
        mRsrvFilterButton.setActivated(false);
        mWalkinFilterButton.setActivated(false);
        mFbFilterButton.setActivated(false);
        fetchTimelineDataFromServer();
    }

    /**
     * Only the tapped button flips, but the controller always receives all three current states.
     * For example, with rsrv active, tapping walk-in sends (true, true, false). An id outside the
     * three still reaches filterData with unchanged states.
     */
    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.rsrv_button_filter:
                mRsrvFilterButton.setActivated(!(mRsrvFilterButton.isActivated()));
                break;
            case R.id.walkin_button_filter:
                mWalkinFilterButton.setActivated(!(mWalkinFilterButton.isActivated()));
                break;
            case R.id.fb_button_filter:
                mFbFilterButton.setActivated(!(mFbFilterButton.isActivated()));
                break;
        }
        mIUserTimelineController.filterData(
                mRsrvFilterButton.isActivated(),
                mWalkinFilterButton.isActivated(),
                mFbFilterButton.isActivated()
        );
    }

    /**
     * The refresh spinner is turned off for every message; after that, codes other than the two
     * identifiers change nothing. data must be an android.os.Message, or the cast throws.
     */
    @Override
    public void update(Observable observable, Object data) {
        mUserTimelineRefreshLayout.setRefreshing(false);
        Message message = (Message) data;

        // 5500: timeline data loaded, 5501: timeline request failed
        if (message.what == IUserTimelineUpdateIdentifier.USER_TIMELINE_DATA) {
            {//enable filter buttons
                setFilterButtonsEnabling(true);
            }
            mInputLayout.setVisibility(View.VISIBLE);
            mProgressBarLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mProgressText.setVisibility(View.GONE);
            // message.obj must be an ArrayList of the adapter's items; the raw cast means a wrong
            // element type is not caught here.
            mUserTimelineAdapter.setItems((ArrayList) message.obj);
        } else if (message.what == IUserTimelineUpdateIdentifier.ERROR_RESPONSE) {
            // dismiss progress and show alert message
            String messageText = (String) message.obj;
            // A session-invalid error is recognised by exact comparison with the app's own string
            // resource, so the controller must send that exact text. In that case the login screen
            // starts and the home activity closes instead of the error being shown. The context
            // must be a HomeScreenActivity for that cast.
            if (messageText.equals(mBaseView.getContext().getResources().getString(R.string.session_invalid_error))){
                IntentTools.startLoginScreen(mBaseView.getContext());
                //close the home screen
                ((HomeScreenActivity)mBaseView.getContext()).finish();
            } else {
                dismissProgressBar((String) message.obj);
            }
        }
    }

    /**
     * Hides the spinner but keeps the progress text, now showing the error. The same text also
     * appears in a short Snackbar attached to the activity's content view, which again needs a
     * HomeScreenActivity context.
     */
    private void dismissProgressBar(String pMessage) {
        mInputLayout.setVisibility(View.VISIBLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.setText(pMessage);

        Snackbar.make(((HomeScreenActivity) mBaseView.getContext()).findViewById(android.R.id.content),
                pMessage, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Shows the spinner and the fetching text, asks the controller for fresh data, then empties
     * the list so old rows are not shown while the request runs.
     */
    private void fetchTimelineDataFromServer() {
        mInputLayout.setVisibility(View.VISIBLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.setText(mBaseView.getContext().getResources().getString(R.string.fetching_timeline_data));
        mIUserTimelineController.getDataFromServer();
        mUserTimelineAdapter.setItems(new ArrayList<>());
    }

    /**
     * One switch for all three filters, so they are always enabled or disabled together.
     */
    private void setFilterButtonsEnabling(boolean enabled) {
        mRsrvFilterButton.setEnabled(enabled);
        mWalkinFilterButton.setEnabled(enabled);
        mFbFilterButton.setEnabled(enabled);
    }
}
