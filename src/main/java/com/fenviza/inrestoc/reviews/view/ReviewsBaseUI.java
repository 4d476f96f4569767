/*
 * Drives the reviews screen: onCreate stores the root view and fragment and builds the list,
 * adapter and restaurant header, so attachController must run first because initUI reads the
 * controller's context and data. The selected outlet is the application-wide placeSpinner index
 * into the cached B2C config, whose restNames, cities and tabs lists are read at that index.
 * setSpinnerSelection shows the outlet's name, or moves to the home screen if the outlet lacks the
 * reviews tab, and in both cases clears the controller's list and fetches again. The controller
 * reports results back through setDataToListView, showEmptyMessage and dismissProgressbar.
 */
package com.fenviza.inrestoc.reviews.view;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.HomeScreenFragment;
import com.fenviza.inrestoc.fragments.ReviewsFragment;
import com.fenviza.inrestoc.reviews.controller.IReviewsController;
import com.fenviza.inrestoc.reviews.controller.Reviews;
import com.fenviza.inrestoc.util.Utils;

import java.util.List;

public class ReviewsBaseUI implements IReviewsUI {
    private TextView mSelectedRestaurantName;
    private View mBaseView;
    private RecyclerView mListView;
    private RecyclerView.LayoutManager mLayoutManager;
    private ReviewsAdapter mReviewsAdapter;
    private IReviewsController mIReviewsController;
    private ReviewsFragment mReviewsFragment;
    private LinearLayout mSelectRestaurantLayout;
    private ImageView mNavigationIndicatorArrow;
    /**
     * Passed to the adapter, whose constructor sets its foreground alpha to zero.
     */
    public FrameLayout mainMenuLayout ;
    private void initUI() {
        mainMenuLayout = (FrameLayout) mBaseView.findViewById(R.id.mainmenu);
        mListView = (RecyclerView) mBaseView.findViewById(R.id.reviews_listView);
        // The controller must already be attached, or mIReviewsController is null here.
        mLayoutManager = new LinearLayoutManager(mIReviewsController.getContext());
        mListView.setLayoutManager(mLayoutManager);
        // The adapter starts with whatever list the controller holds now; if that is null, the
        // adapter shows no rows.
        mReviewsAdapter = new ReviewsAdapter(mIReviewsController.getContext(), mIReviewsController.getData(),this,mainMenuLayout);
        mListView.setAdapter(mReviewsAdapter);
        mSelectedRestaurantName = (TextView) mBaseView.findViewById(R.id.selected_restaurant_name_text);
        // The selected state lets a long restaurant name scroll as a marquee, when the layout
        // enables marquee ellipsizing.
        mSelectedRestaurantName.setSelected(true);
        mSelectRestaurantLayout = (LinearLayout) mBaseView.findViewById(R.id.select_restaurant_layout);
        mNavigationIndicatorArrow = (ImageView) mBaseView.findViewById(R.id.navigation_indicator);
        mSelectRestaurantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(view);
                // A placeSpinner of -1 makes the tap do nothing; navigation also needs the config
                // and its restNames list to be loaded.
                if(FenviZaApplication.placeSpinner != -1){
                    FenviZaJSONParser.B2CconfigResults b2CconfigResults = FenviZaApplication.getInstance()
                            .getB2cCategoryResult();
                    if (b2CconfigResults != null) {
                        // The cast expects the root view's context to be the hosting
                        // HomeScreenActivity.
                        if (b2CconfigResults.restNames != null) {
                            ((HomeScreenActivity)mBaseView.getContext()).navigateToOutletFragment("REVIEWS_FRAGMENT_TAG", 64);
                        }
                    }
                }
            }
        });
        // Fills the header once from the current selection during setup.
        getSelectedRestaurant();
    }

    @Override
    public void onCreate(View view, ReviewsFragment reviewsFragment) {
        this.mBaseView = view;
        this.mReviewsFragment = reviewsFragment;
        initUI();
    }

    @Override
    public void getReviews(){
        // Shows the bottom progress bar; setDataToListView or dismissProgressbar hides it again.
        mBaseView.findViewById(R.id.loadMoreProgressbar).setVisibility(View.VISIBLE);
        mIReviewsController.getDataFromServer();

    }
    @Override
    public void setSpinnerSelection(){

        if (FenviZaApplication.placeSpinner != -1) {
            FenviZaJSONParser.B2CconfigResults b2cconfig = FenviZaApplication.getInstance().getB2cCategoryResult();
            if (b2cconfig != null) {
                if (b2cconfig.restNames != null) {
                    // the reviews tab is flagged by bit 0x40 in the outlet's tab mask
                    boolean isTabAvailable = (b2cconfig.tabs.get(FenviZaApplication.placeSpinner).intValue() & 0x40) == 64;
                    // For example, a mask of 69 (0x45) keeps this screen, while 63 (0x3F) sends
                    // the user home.
                    if(isTabAvailable) {
                        mSelectedRestaurantName.setText(b2cconfig.restNames.get(FenviZaApplication.placeSpinner) + ", "
                                + b2cconfig.cities.get(FenviZaApplication.placeSpinner));
                        checkForSingleOutlet(b2cconfig);
                    }
                    else{
                        // Leaves the reviews screen; the fetch below still runs if a controller is
                        // attached.
                        gotoHomeScreenFragment();
                    }
                }
            }
            // Runs for any selected outlet, even if the config or restNames was missing, and
            // clears the controller's list before the new fetch.
            if (mIReviewsController != null) {
                mIReviewsController.setNullToList();
                mIReviewsController.getDataFromServer();
            }

        }
    }
    @Override
    public void updateB2CList(){
        // Takes the same path as a spinner change: the header is refreshed and the data is fetched
        // again.
        setSpinnerSelection();
    }
    /**
     * Hides both progress indicators and the no-reviews message and shows the list. The given
     * list replaces the adapter's data.
     */
    @Override
    public void setDataToListView(List<Reviews> reviewsList) {
        mBaseView.findViewById(R.id.loadMoreProgressbar).setVisibility(View.GONE);
        mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
        mBaseView.findViewById(R.id.noReviews).setVisibility(View.GONE);
        mListView.setVisibility(View.VISIBLE);
        // setData keeps this list and redraws every row, so the list must hold every review to
        // show, not only a newly loaded page.
        mReviewsAdapter.setData(reviewsList);
    }

    @Override
    public void attachController(IReviewsController iReviewsController) {
        // Must be called before onCreate, because initUI reads this controller.
        this.mIReviewsController = iReviewsController;
    }

    @Override
    public void showEmptyMessage() {
        // Leaves the list's visibility unchanged; only setDataToListView makes the list visible.
        mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
        mBaseView.findViewById(R.id.noReviews).setVisibility(View.VISIBLE);
    }

    @Override
    public void dismissProgressbar() {
        mBaseView.findViewById(R.id.loadMoreProgressbar).setVisibility(View.GONE);
    }

    private void checkForSingleOutlet(FenviZaJSONParser.B2CconfigResults b2CconfigResults) {
        // Locks the outlet picker and hides its arrow for a single outlet, and re-enables both
        // otherwise, so an earlier lock does not persist.
        if(FenviZaUtility.checkIfSingleOutlet(b2CconfigResults,64)){
            mSelectRestaurantLayout.setEnabled(false);
            mSelectRestaurantLayout.setFocusable(false);
            mNavigationIndicatorArrow.setVisibility(View.GONE);
        } else{
            mSelectRestaurantLayout.setEnabled(true);
            mSelectRestaurantLayout.setFocusable(true);
            mNavigationIndicatorArrow.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Unlike setSpinnerSelection, this checks no tab mask and fetches nothing; it only fills the
     * header.
     */
    private void getSelectedRestaurant() {
        if(FenviZaApplication.placeSpinner != -1) {
            FenviZaJSONParser.B2CconfigResults b2CconfigResults = FenviZaApplication.getInstance()
                    .getB2cCategoryResult();
            if(b2CconfigResults != null){
                if(b2CconfigResults.restNames != null){
                    mSelectedRestaurantName.setText(b2CconfigResults.restNames.get(FenviZaApplication.placeSpinner) + ", "
                            + b2CconfigResults.cities.get(FenviZaApplication.placeSpinner));
                    checkForSingleOutlet(b2CconfigResults);
                }
            }
        }
    }
    /**
     * Expects the host activity to be HomeScreenActivity; after swapping in the home fragment it
     * resets the title and clears the subtitle.
     */
    private void gotoHomeScreenFragment() {
        ((HomeScreenActivity)mBaseView.getContext()).setTitle(R.string.app_name);
        ((HomeScreenActivity)mBaseView.getContext()).replaceContentFragment(HomeScreenFragment.newInstance(), "HOME_FRAGMENT_TAG");
        ((HomeScreenActivity)mBaseView.getContext()).getSupportActionBar().setTitle(((HomeScreenActivity)mBaseView.getContext()).getResources().getString(R.string.app_name));
        ((HomeScreenActivity)mBaseView.getContext()).getSupportActionBar().setSubtitle("");
    }
}
