/*
 * Shows the future reservations of the currently chosen outlet as a list with pull-to-refresh, a
 * progress and message area, and a header with the outlet name and city. The constructor looks up
 * the views and sets up the adapter before attaching listeners, because the listeners use those
 * views. Swipe refresh and outlet changes ask the controller to fetch data. The controller answers
 * through Observer.update with a Message whose "what" code picks one of four outcomes: show items,
 * show progress, show a cancel result and refetch, or show an error. All outlet lookups use the
 * shared FenviZaApplication.placeSpinner index into the config lists, where -1 means no outlet is
 * chosen.
 */
package com.fenviza.inrestoc.futurereservation.view;

import android.content.Context;
import android.os.Message;
import android.support.design.widget.Snackbar;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.HomeScreenFragment;
import com.fenviza.inrestoc.futurereservation.controller.IFutureReservationController;
import com.fenviza.inrestoc.futurereservation.model.IFutureReservationUpdateIdentifier;
import com.fenviza.inrestoc.util.IntentTools;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;
import java.util.Observable;
import java.util.Observer;

public class FutureReservationBaseUI implements SwipeRefreshLayout.OnRefreshListener, Observer {

    /**
     * Root view of the screen; several methods cast its Context to HomeScreenActivity, so this
     * view must belong to that activity.
     */
    private View mBaseView;
    private Context mContext;
    private TextView mSelectedRestaurantName;
    private ImageView mNavigationIndicatorArrow;
    private RecyclerView mFutureReservationListview;
    private LinearLayout mSelectRestaurantLayout, mProgressBarLayout, mInputLayout;
    private ProgressBar mProgressBar;
    private TextView mProgressText;
    private FutureReservationAdapter mFutureReservationAdapter;
    private IFutureReservationController mIFutureReservationController;
    private SwipeRefreshLayout mFutureReservationRefreshLayout;

    public FutureReservationBaseUI(IFutureReservationController iFutureReservationController, View futureRsvView) {
        mBaseView = futureRsvView;
        mContext = mBaseView.getContext();
        mIFutureReservationController = iFutureReservationController;
        initUI();
        initializeListeners();
    }

    private void initUI() {

        mFutureReservationRefreshLayout = (SwipeRefreshLayout) mBaseView.findViewById(R.id.future_rsrv_refresh_layout);
        mSelectedRestaurantName = (TextView) mBaseView.findViewById(R.id.selected_restaurant_name_text);
        mSelectRestaurantLayout = (LinearLayout) mBaseView.findViewById(R.id.select_restaurant_layout);
        mNavigationIndicatorArrow = (ImageView) mBaseView.findViewById(R.id.navigation_indicator);
        mFutureReservationListview = (RecyclerView) mBaseView.findViewById(R.id.future_rsrv_list);
        mProgressBarLayout = (LinearLayout) mBaseView.findViewById(R.id.progress_bar_layout);
        mInputLayout = (LinearLayout) mBaseView.findViewById(R.id.future_rsrv_input_layout);
        mProgressBar = (ProgressBar) mBaseView.findViewById(R.id.future_rsrv_progress_bar);
        mProgressText = (TextView) mBaseView.findViewById(R.id.future_rsrv_progress_text);

        // A vertical linear list that is seeded with an empty item list, so the adapter has items
        // to work with before the first server answer.
        mFutureReservationListview.setLayoutManager(new LinearLayoutManager(mContext));
        mFutureReservationAdapter = new FutureReservationAdapter(mContext, mIFutureReservationController);
        mFutureReservationAdapter.setItems(new ArrayList<>());
        mFutureReservationRefreshLayout.setNestedScrollingEnabled(false);
        mFutureReservationListview.setAdapter(mFutureReservationAdapter);
        mFutureReservationListview.setNestedScrollingEnabled(false);
        mFutureReservationListview.setHasFixedSize(false);
        // The selected state lets a marquee ellipsize, if the layout sets one, scroll a long name
        // and city.
        mSelectedRestaurantName.setSelected(true);
        // Fills the header at construction time without fetching; fetching starts with
        // setSpinnerSelection or a refresh.
        getSelectedRestaurant();

    }

    private void initializeListeners() {

        mFutureReservationRefreshLayout.setOnRefreshListener(this);

        mSelectRestaurantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(view);
                // Clicks do nothing while no outlet is chosen (-1) or while the config or its name
                // list is missing; otherwise the outlet picker opens under the tag
                // "FUTURERSV_FRAGMENT_TAG".
                if (FenviZaApplication.placeSpinner != -1) {
                    FenviZaJSONParser.B2CconfigResults b2CconfigResults = FenviZaApplication.getInstance().getB2cCategoryResult();
                    if (b2CconfigResults != null && b2CconfigResults.restNames != null) {
                        ((HomeScreenActivity) mBaseView.getContext()).navigateToOutletFragment("FUTURERSV_FRAGMENT_TAG", 1);
                    }
                }
            }
        });
    }

    @Override
    public void onRefresh() {
        // showProgress also clears the list, so old rows vanish while the fetch runs; update turns
        // the spinner off when any answer arrives.
        mFutureReservationRefreshLayout.setRefreshing(true);
        showProgress(mBaseView.getContext().getResources().getString(R.string.fetching_future_reservations));
        mIFutureReservationController.getDataFromServer();
    }

    @Override
    public void update(Observable observable, Object data) {
        // The swipe spinner is turned off for every message type, including SHOW_PROGRESS.
        mFutureReservationRefreshLayout.setRefreshing(false);
        // data must be an android.os.Message; any other object makes this cast throw.
        Message msg = (Message) data;
        // The progress area stays visible but its bar and text are hidden, so only the list shows;
        // obj must be an ArrayList of the adapter's items.
        if (msg.what == IFutureReservationUpdateIdentifier.FUTURE_RESERVATION_DATA) {
            mInputLayout.setVisibility(View.VISIBLE);
            mProgressBarLayout.setVisibility(View.VISIBLE);
            mProgressBar.setVisibility(View.GONE);
            mProgressText.setVisibility(View.GONE);
            mFutureReservationAdapter.setItems((ArrayList) msg.obj);
        } else if (msg.what == IFutureReservationUpdateIdentifier.SHOW_PROGRESS) {
            showProgress((String) msg.obj);
        } else if (msg.what == IFutureReservationUpdateIdentifier.CANCEL_RESPONSE) {
            // obj holds the cancel result text, shown as a long toast, and the list is then
            // fetched again so it reflects the change.
            Toast.makeText(mBaseView.getContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
            showProgress(mBaseView.getContext().getResources().getString(R.string.fetching_future_reservations));
            mIFutureReservationController.getDataFromServer();
        } else if (msg.what == IFutureReservationUpdateIdentifier.ERROR_RESPONSE) {
            // An error text equal to the session-invalid string sends the user to login and closes
            // the activity; any other text appears in the progress area and in a snackbar.
            if (((String) msg.obj).equals(mBaseView.getContext().getResources().getString(R.string.session_invalid_error))) {
                IntentTools.startLoginScreen(mBaseView.getContext());
                ((HomeScreenActivity) mBaseView.getContext()).finish();
            } else {
                dismissProgressBar((String) msg.obj);
            }
        }
    }

    /**
     * Unlike getSelectedRestaurant, this also checks the lowest bit of the outlet's tabs value.
     * For example, 5 (binary 101) & 1 = 1 keeps this screen, while 4 & 1 = 0 returns to home. The
     * fetch below runs whenever an outlet is chosen, even if the config is missing or the home
     * screen was just shown.
     */
    public void setSpinnerSelection() {
        if (FenviZaApplication.placeSpinner != -1) {
            FenviZaJSONParser.B2CconfigResults b2CconfigResults = FenviZaApplication.getInstance().getB2cCategoryResult();
            if (b2CconfigResults != null && b2CconfigResults.restNames != null) {
                if ((b2CconfigResults.tabs.get(FenviZaApplication.placeSpinner).intValue() & 1) == 1) {
                    mSelectedRestaurantName.setText(b2CconfigResults.restNames.get(FenviZaApplication.placeSpinner) + ", " + b2CconfigResults.cities.get(FenviZaApplication.placeSpinner));
                    checkForSingleOutlet(b2CconfigResults);
                } else {
                    gotoHomeScreenFragment();
                }
            }
            if (mIFutureReservationController != null) {
                mIFutureReservationController.getDataFromServer();
            }
        }
    }

    /**
     * Error state: the spinner is hidden and the text stays on screen, also shown briefly as a
     * snackbar on the activity content view.
     */
    private void dismissProgressBar(String text) {
        mInputLayout.setVisibility(View.VISIBLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.GONE);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.setText(text);
        Snackbar.make(((HomeScreenActivity) mBaseView.getContext()).findViewById(android.R.id.content), text, Snackbar.LENGTH_SHORT).show();
    }

    /**
     * Loading state: the spinner and text are shown and the list is emptied until data arrives.
     */
    private void showProgress(String text) {
        mInputLayout.setVisibility(View.VISIBLE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.VISIBLE);
        mProgressText.setText(text);
        mFutureReservationAdapter.setItems(new ArrayList<>());
    }

    /**
     * When FenviZaUtility reports a single outlet for tab 1, the picker row is disabled and its
     * arrow hidden, so there is nothing to switch to.
     */
    private void checkForSingleOutlet(FenviZaJSONParser.B2CconfigResults b2CconfigResults) {
        if (FenviZaUtility.checkIfSingleOutlet(b2CconfigResults, 1)) {
            mSelectRestaurantLayout.setEnabled(false);
            mSelectRestaurantLayout.setFocusable(false);
            mNavigationIndicatorArrow.setVisibility(View.GONE);
        } else {
            mSelectRestaurantLayout.setEnabled(true);
            mSelectRestaurantLayout.setFocusable(true);
            mNavigationIndicatorArrow.setVisibility(View.VISIBLE);
        }
    }

    private void getSelectedRestaurant() {
        if (FenviZaApplication.placeSpinner != -1) {
            FenviZaJSONParser.B2CconfigResults b2CconfigResults = FenviZaApplication.getInstance().getB2cCategoryResult();
            if (b2CconfigResults != null && b2CconfigResults.restNames != null) {
                mSelectedRestaurantName.setText(b2CconfigResults.restNames.get(FenviZaApplication.placeSpinner) + ", " + b2CconfigResults.cities.get(FenviZaApplication.placeSpinner));
                checkForSingleOutlet(b2CconfigResults);
            }
        }
    }

    /**
     * Replaces the content with the home fragment and resets the title to the app name and the
     * subtitle to empty.
     */
    private void gotoHomeScreenFragment() {
        ((HomeScreenActivity) mBaseView.getContext()).setTitle(R.string.app_name);
        ((HomeScreenActivity) mBaseView.getContext()).replaceContentFragment(HomeScreenFragment.newInstance(), "HOME_FRAGMENT_TAG");
        ((HomeScreenActivity) mBaseView.getContext()).getSupportActionBar().setTitle(((HomeScreenActivity) mBaseView.getContext()).getResources().getString(R.string.app_name));
        ((HomeScreenActivity) mBaseView.getContext()).getSupportActionBar().setSubtitle("");
    }

    /**
     * Entry point when the config list changes; re-runs the selection check and the fetch.
     */
    public void updateB2CList() {
        setSpinnerSelection();
    }
}
