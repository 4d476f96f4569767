/*
 * Runs a screen where the user picks a table at the chosen restaurant and sends a buzz request
 * with a comment through an attached IBuzzWaiterController. onCreate finds the views, fetches the
 * tables and then wires the listeners. initUI already calls the controller, so attachController
 * must run before onCreate. The screen switches by visibility among four panes: the input
 * ScrollView with its send button, the table RecyclerView, the progress layout and the thank-you
 * layout. The controller calls setTablesData, displayNotifiedMsg or setNetworkErrorMessage to move
 * between them. The restaurant comes from FenviZaApplication.placeSpinner, which indexes parallel
 * lists in the B2C config result, and the shared-preference flag IS_TABLE_LIST_FETCHED decides
 * whether a table tap shows the list or fetches it again.
 */
package com.fenviza.inrestoc.buzzmanager.view;

import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.controller.IBuzzWaiterController;
import com.fenviza.inrestoc.buzzmanager.controller.ReservationAndTableListAdapter;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.HomeScreenFragment;
import com.fenviza.inrestoc.order.controller.RecyclerItemClickListener;
import com.fenviza.inrestoc.util.Utils;

import java.util.ArrayList;

/**
 * Screen logic behind the IBuzzGenieUI calls, holding only view references, the table list and the
 * controller.
 */
public class BuzzGenieBaseUI implements IBuzzGenieUI {

    /**
     * Control to type in the comments in the buzz request .
     */
    private EditText mBuzzGenieComment;

    /**
     * Button that sends the buzz request.
     */
    private Button mBuzzGenieButton;

    /**
     * Name of the selected table.
     */
    private TextView mSelectedTableName;

    /**
     * Layout holding the buzz inputs; its parent is a ScrollView.
     */
    private LinearLayout mBuzzGenieInputLayout;
    /**
     * Pane shown by displayNotifiedMsg once a buzz has been sent; every other state hides it.
     */
    private LinearLayout mBuzzGenieThankYouLayout;

    /**
     * Root view of the screen.
     */
    private View mBaseView;

    /**
     * Spinner inside mProgressBarLayout; displayNotifiedMsg hides it and setNetworkErrorMessage
     * shows it again, separately from its container.
     */
    private ProgressBar mProgressBar;

    private TextView mProgressText;

    /**
     * Table names from the controller; setTablesData replaces the whole list, and while it is
     * empty, table selection, list taps and sending are all blocked.
     */
    private ArrayList<String> mTables;

    /**
     * The adapter holds both restaurant and table rows, so setIsRestaurant(false) is called before
     * table data is shown.
     */
    private ReservationAndTableListAdapter mAdapter;

    /**
     * Container for the spinner and its text, shown while a table fetch or a buzz request is in
     * progress.
     */
    private LinearLayout mProgressBarLayout;

    private TextView mSelectedRestaurantName;

    /**
     * Tapping this row opens the outlet picker, unless checkForSingleOutlet has disabled it.
     */
    private LinearLayout mSelectRestaurantLayout;

    private LinearLayout mSelectTableLayout;

    /**
     * Hidden when only one outlet qualifies, to show that the restaurant row cannot be changed.
     */
    private ImageView mNavigationIndicatorArrow;

    /**
     * Set through attachController and used from initUI onward, so it must be non-null before
     * onCreate.
     */
    private IBuzzWaiterController mIBuzzWaiterController;

    /**
     * ListView that the reservations or table names to be displayed .
     */
    private RecyclerView mListView;

    /**
     * Leaves this screen for the home fragment.
     */
    private Button mGotoHomeButton;

    /**
     * initUI must run first, because initializeListeners attaches to the views that initUI looks
     * up.
     */
    @Override
    public void onCreate(View baseView) {
        mBaseView = baseView;
        initUI();
        initializeListeners();
    }

    /**
     * Declaration of the UI.
     */
    private void initUI() {

        // Each lookup expects its id in the inflated layout; a missing id returns null and fails
        // at the first later call on that field.
        mBuzzGenieComment = (EditText) mBaseView.findViewById(R.id.buzz_genie_comment_box);
        mBuzzGenieButton = (Button) mBaseView.findViewById(R.id.buzz_genie_button);
        mGotoHomeButton = (Button) mBaseView.findViewById(R.id.goto_home_button);
        mSelectedRestaurantName = (TextView) mBaseView.findViewById(R.id.selected_restaurant_name_text);
        mSelectedTableName = (TextView) mBaseView.findViewById(R.id.selected_table_name_text);
        mBuzzGenieInputLayout = (LinearLayout) mBaseView.findViewById(R.id.buzz_input_layout);
        mBuzzGenieThankYouLayout = (LinearLayout) mBaseView.findViewById(R.id.buzz_genie_thank_you_layout);
        mSelectRestaurantLayout = (LinearLayout) mBaseView.findViewById(R.id.select_restaurant_layout);
        mSelectTableLayout = (LinearLayout) mBaseView.findViewById(R.id.select_table_layout);
        mProgressBarLayout = (LinearLayout) mBaseView.findViewById(R.id.progress_bar_layout);
        mProgressBar = ((ProgressBar) mBaseView.findViewById(R.id.genie_pb));
        mProgressText = ((TextView) mBaseView.findViewById(R.id.genie_pb_txt));
        mListView = (RecyclerView) mBaseView.findViewById(R.id.rsrvAndTableListView);
        mNavigationIndicatorArrow = (ImageView) mBaseView.findViewById(R.id.navigation_indicator);

        // With nested scrolling off and a non-fixed size, the list can resize as the adapter data
        // changes.
        mListView.setNestedScrollingEnabled(false);
        mListView.setHasFixedSize(false);

        // Selected text views can marquee long names, if the layout sets marquee ellipsizing.
        mSelectedRestaurantName.setSelected(true);
        mSelectedTableName.setSelected(true);

        // Starts empty, so size checks made before the server replies treat the restaurant as
        // having no tables.
        mTables = new ArrayList<>();
        mAdapter = new ReservationAndTableListAdapter(mBaseView.getContext());
        mListView.setAdapter(mAdapter);
        mListView.setLayoutManager(new LinearLayoutManager(mBaseView.getContext()));
        // The adapter starts with an empty list until a table tap supplies mTables.
        mAdapter.setData(new ArrayList<String>());

        ((ScrollView) mBuzzGenieInputLayout.getParent()).setVisibility(View.GONE);
        mBuzzGenieButton.setVisibility(View.GONE);
        mBuzzGenieThankYouLayout.setVisibility(View.GONE);
        // The first state shows only the progress pane while the table list loads.
        mProgressBarLayout.setVisibility(View.VISIBLE);

        // Setting the restaurant label also resets the table label to the select_table
        // placeholder.
        getSelectedRestaurant();

        // The reply reaches this screen through setTablesData, which swaps the progress pane for
        // the input pane.
        mIBuzzWaiterController.getDataFromServer();
    }

    /**
     * Initializing the listeners.
     */
    private void initializeListeners() {
        // Sends the buzz request.
        mBuzzGenieButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Connectivity is checked before validation, so an offline user gets only the
                // connection toast.
                if (!Utils.isInternetAvailable(mBaseView.getContext())) {
                    Toast.makeText(mBaseView.getContext(),
                            mBaseView.getContext().getResources().getString(R.string.could_not_connect),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                if (!isValidInputs()) {
                    return;
                }

                Utils.hideSoftKeyboard(v);

                // Switches to the progress pane; the controller later calls displayNotifiedMsg on
                // success or setNetworkErrorMessage on failure.
                mBuzzGenieButton.setVisibility(View.GONE);
                mProgressBarLayout.setVisibility(View.VISIBLE);
                ((ScrollView)mBuzzGenieInputLayout.getParent()).setVisibility(View.GONE);
                mListView.setVisibility(View.GONE);
                mBuzzGenieThankYouLayout.setVisibility(View.GONE);

                // The table label's text is sent as the table name; isValidInputs has already
                // ruled out the placeholder.
                mIBuzzWaiterController.sendBuzzDataToServer(
                        mBuzzGenieComment.getText().toString(), mSelectedTableName.getText().toString());
            }
        });

        mListView.addOnItemTouchListener(new RecyclerItemClickListener(mBaseView.getContext(), mListView,
                new RecyclerItemClickListener.OnItemClickListener() {
                    @Override
                    public void onItemClick(View view, int position) {

                        // Taps are ignored while no tables are loaded.
                        if (mTables.size() > 0) {
                            mBuzzGenieThankYouLayout.setVisibility(View.GONE);
                            mProgressBarLayout.setVisibility(View.GONE);
                            ((ScrollView)mBuzzGenieInputLayout.getParent()).setVisibility(View.VISIBLE);


                            // The label takes the tapped row's name from the adapter, and that
                            // label text is what the send button later submits.
                            mSelectedTableName.setText(mAdapter.getSelectedIndex(position));
                            animateFadeOut(mListView);
                            mListView.setVisibility(View.GONE);
                            mBuzzGenieButton.setVisibility(View.VISIBLE);

                            ((AppCompatActivity) mBaseView.getContext()).getSupportActionBar().setTitle(
                                    mBaseView.getContext().getResources().getString(R.string.buzz_genie));
                        }
                    }

                    // Long presses do nothing.
                    @Override
                    public void onLongItemClick(View view, int position) {
                    }
                })
        );

        // Opens the outlet picker only when a restaurant index is set and the config has
        // restaurant names; 128 is the same flag tested in the config's tabs bits elsewhere.
        mSelectRestaurantLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(view);
                if (FenviZaApplication.placeSpinner != -1) {
                    FenviZaJSONParser.B2CconfigResults b2cCategoryResult = FenviZaApplication.getInstance().getB2cCategoryResult();
                    if (b2cCategoryResult != null && b2cCategoryResult.restNames != null) {
                        ((HomeScreenActivity) mBaseView.getContext()).navigateToOutletFragment(
                                "BUZZ_GENIE_FRAGMENT_TAG", 128);
                    }
                }
            }
        });

        // Shows the table list, fetches it, or explains why it can't.
        mSelectTableLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Utils.hideSoftKeyboard(view);
                if (!Utils.isInternetAvailable(mBaseView.getContext())) {
                    Toast.makeText(mBaseView.getContext(),
                            mBaseView.getContext().getResources().getString(R.string.could_not_connect),
                            Toast.LENGTH_SHORT).show();
                    return;
                }

                // If no table list is marked as fetched, this tap starts a fetch instead of
                // opening the list; the reply arrives through setTablesData.
                if (!FenviZaApplication.getInstance().getSharedPreferenceBoolean(FenviZaConstant.IS_TABLE_LIST_FETCHED)) {
                    mIBuzzWaiterController.getDataFromServer();
                    return;
                }

                if (mTables.size() == 0) {
                    Toast.makeText(mBaseView.getContext(),
                            mBaseView.getContext().getResources().getString(R.string.no_tables),
                            Toast.LENGTH_SHORT).show();
                } else {

                    ((AppCompatActivity) mBaseView.getContext()).getSupportActionBar().setTitle(
                            mBaseView.getContext().getResources().getString(R.string.select_table));

                    mAdapter.setIsRestaurant(false);
                    mAdapter.setData(mTables);

                    // The current label is passed to the adapter so the table already chosen can
                    // be shown as selected.
                    mAdapter.setSeletedItem(mSelectedTableName.getText().toString());

                    mProgressBarLayout.setVisibility(View.GONE);
                    mBuzzGenieThankYouLayout.setVisibility(View.GONE);
                    mBuzzGenieButton.setVisibility(View.GONE);
                    mListView.setVisibility(View.VISIBLE);
                    // The input ScrollView is animated and then hidden at once, leaving the list
                    // as the visible pane.
                    animateSlideLeft(((ScrollView)mBuzzGenieInputLayout.getParent()));
                    ((ScrollView)mBuzzGenieInputLayout.getParent()).setVisibility(View.GONE);
                }
            }
        });

        mGotoHomeButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                gotoHomeScreenFragment();
            }
        });

        // Hides the soft keyboard when the input layout is tapped.
        mBuzzGenieInputLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Utils.hideSoftKeyboard(v);
            }
        });

        // Lets the comment box scroll inside the parent ScrollView until the touch is released.
        mBuzzGenieComment.setOnTouchListener(new View.OnTouchListener() {
            public boolean onTouch(View v, MotionEvent event) {
                // While a finger is on the comment box, the parent is told not to intercept the
                // touch, so the box scrolls its own text. The request is released on ACTION_UP.
                if (v.getId() == R.id.buzz_genie_comment_box) {
                    v.getParent().requestDisallowInterceptTouchEvent(true);
                    // Masking drops the pointer-index bits, so a multi-touch event still compares
                    // equal to ACTION_UP.
                    switch (event.getAction() & MotionEvent.ACTION_MASK) {
                        case MotionEvent.ACTION_UP:
                            v.getParent().requestDisallowInterceptTouchEvent(false);
                            break;
                    }
                }
                // Returning false leaves normal EditText handling, such as focus and the cursor,
                // in place.
                return false;
            }
        });
    }

    /**
     * Builds the label "name, city" from entries at the same index. For example, restNames entry
     * "Grill" and cities entry "Kochi" give "Grill, Kochi". The cities list must be at least as
     * long as placeSpinner + 1.
     */
    private void getSelectedRestaurant() {
        if (FenviZaApplication.placeSpinner != -1) {
            FenviZaJSONParser.B2CconfigResults b2cCategoryResult = FenviZaApplication.getInstance().getB2cCategoryResult();
            if (b2cCategoryResult != null && b2cCategoryResult.restNames != null) {
                setSelectedRestaurantOrTableName(b2cCategoryResult.restNames.get(FenviZaApplication.placeSpinner)
                        + ", " + b2cCategoryResult.cities.get(FenviZaApplication.placeSpinner), true);
                checkForSingleOutlet(b2cCategoryResult);
            }
        }
    }

    /**
     * Replaces the content with a new home fragment and resets the action-bar title and subtitle.
     */
    private void gotoHomeScreenFragment() {
        (((HomeScreenActivity) mBaseView.getContext())).setTitle(R.string.app_name);
        ((HomeScreenActivity) mBaseView.getContext()).replaceContentFragment(HomeScreenFragment.newInstance(),
                "HOME_FRAGMENT_TAG");
        ((HomeScreenActivity) mBaseView.getContext()).getSupportActionBar().setTitle(
                ((HomeScreenActivity) mBaseView.getContext()).getResources().getString(
                        R.string.app_name));
        ((HomeScreenActivity) mBaseView.getContext()).getSupportActionBar().setSubtitle("");
    }

    /**
     * * An animation where the view fades from visible to invisible
     */
    private void animateFadeOut(View view) {
        // The duration set in the XML is overridden to 200 ms; callers hide the view right after
        // starting this.
        Animation animation = AnimationUtils.loadAnimation(mBaseView.getContext(), R.anim.face_out);
        animation.setDuration(200);
        view.setAnimation(animation);
        view.animate();
        animation.start();
    }


    /**
     * An animation where the view enters from left and come to its initial
     * position
     */
    private void animateSlideLeft(View view) {
        // Also forced to 200 ms; it is applied to the ScrollView just before that view is hidden.
        Animation animation = AnimationUtils.loadAnimation(mBaseView.getContext(), R.anim.slide_in_left);
        animation.setDuration(200);
        view.setAnimation(animation);
        view.animate();
        animation.start();
    }

    /**
     * Validate the user inputs and if any invalid fields are present
     * then return false and provide appropriate messages to the user.
     *
     * @return true if all field values are valid else false.
     */
    private boolean isValidInputs() {
        // An empty message means no error was found.
        String errorMsg = "";
        // Checks run in order and only the first failure is shown; with no tables loaded, the
        // no_tables toast appears even when the comment is blank too.
        if(mTables.size() == 0) {
            errorMsg = mBaseView.getContext().getResources().getString(R.string.no_tables);
        } else if (mSelectedTableName.getText().toString().equals(
                mBaseView.getContext().getResources().getString(R.string.select_table))) {
            errorMsg = mBaseView.getContext().getResources().getString(R.string.table_error);
        } else if (mBuzzGenieComment.getText().toString().trim().replaceAll(" ", "").equals("")) {
            // The comment counts as empty after trimming and removing spaces; "   " becomes "" and
            // is rejected.
            errorMsg = mBaseView.getContext().getResources().getString(R.string.comments_error);
        }

        if (!errorMsg.equals("")) {
            Toast.makeText(mBaseView.getContext(), errorMsg, Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }

    /**
     * For a single outlet the restaurant row is disabled, so its click listener does not fire, and
     * the arrow is hidden; otherwise both are restored.
     */
    private void checkForSingleOutlet(FenviZaJSONParser.B2CconfigResults b2cCategoryResult) {
        if (FenviZaUtility.checkIfSingleOutlet(b2cCategoryResult, 128)) {
            mSelectRestaurantLayout.setEnabled(false);
            mSelectRestaurantLayout.setFocusable(false);
            mNavigationIndicatorArrow.setVisibility(View.GONE);
        } else {
            mSelectRestaurantLayout.setEnabled(true);
            mSelectRestaurantLayout.setFocusable(true);
            mNavigationIndicatorArrow.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void setSelectedRestaurantOrTableName(String name, boolean isRestaurant) {
        // Changing the restaurant resets the table label to the placeholder, so a new table must
        // be picked before sending.
        if (isRestaurant) {
            mSelectedRestaurantName.setText(name);
            mSelectedTableName.setText(mBaseView.getContext().getResources().getString(R.string.select_table));
        } else
            mSelectedTableName.setText(name);
    }

    @Override
    public void handleBackPress() {
        // Back closes an open table list and returns to the input pane; otherwise it leaves for
        // the home screen.
        if (mListView.getVisibility() == View.VISIBLE) {
            mBuzzGenieThankYouLayout.setVisibility(View.GONE);
            mProgressBarLayout.setVisibility(View.GONE);
            ((ScrollView)mBuzzGenieInputLayout.getParent()).setVisibility(View.VISIBLE);
            animateFadeOut(mListView);
            mListView.setVisibility(View.GONE);
            mBuzzGenieButton.setVisibility(View.VISIBLE);
            ((AppCompatActivity) mBaseView.getContext()).getSupportActionBar().setTitle(
                    mBaseView.getContext().getResources().getString(R.string.buzz_genie));
        } else {
            gotoHomeScreenFragment();
        }
    }

    @Override
    public void attachController(IBuzzWaiterController iBuzzWaiterController) {
        // Must be called before onCreate, because initUI calls getDataFromServer on this
        // reference.
        mIBuzzWaiterController = iBuzzWaiterController;
    }

    @Override
    public void displayNotifiedMsg() {
        ((ScrollView)mBuzzGenieInputLayout.getParent()).setVisibility(View.GONE);
        mBuzzGenieButton.setVisibility(View.GONE);
        // Shows only the thank-you pane after a successful buzz.
        mBuzzGenieThankYouLayout.setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void setSelectedRestaurant() {
        if (FenviZaApplication.placeSpinner != -1) {
            FenviZaJSONParser.B2CconfigResults b2cCategoryResult = FenviZaApplication.getInstance().getB2cCategoryResult();
            if (b2cCategoryResult != null && b2cCategoryResult.restNames != null) {
                // Tests bit 128 of the outlet's tabs value. A value of 130 gives 130 & 128 = 128,
                // so the screen stays, while 2 gives 0 and goes home.
                if ((b2cCategoryResult.tabs.get(FenviZaApplication.placeSpinner) & 128) != 128) {
                    gotoHomeScreenFragment();
                } else {
                    setSelectedRestaurantOrTableName(b2cCategoryResult.restNames.get(FenviZaApplication.placeSpinner)
                            + ", " + b2cCategoryResult.cities.get(FenviZaApplication.placeSpinner), true);
                    // A new restaurant means a new table list, fetched again; the reply goes
                    // through setTablesData.
                    mIBuzzWaiterController.getDataFromServer();
                    checkForSingleOutlet(b2cCategoryResult);
                }
            }
        }

        // Any open table list is closed after the restaurant changes.
        if (mListView.getVisibility() == View.VISIBLE) {
            mBuzzGenieThankYouLayout.setVisibility(View.GONE);
            mProgressBarLayout.setVisibility(View.GONE);
            ((ScrollView)mBuzzGenieInputLayout.getParent()).setVisibility(View.VISIBLE);
            animateFadeOut(mListView);
            mListView.setVisibility(View.GONE);
            mBuzzGenieButton.setVisibility(View.VISIBLE);
            ((AppCompatActivity) mBaseView.getContext()).getSupportActionBar().setTitle(
                    mBaseView.getContext().getResources().getString(R.string.buzz_genie));
        }
    }

    @Override
    public void setTablesData(ArrayList<String> tables) {
        ((ScrollView)mBuzzGenieInputLayout.getParent()).setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mBuzzGenieThankYouLayout.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
        mBuzzGenieButton.setVisibility(View.VISIBLE);

        // The given list is kept as is, not copied.
        mTables = tables;
        // An empty result clears the fetched flag, so the next table tap fetches again instead of
        // showing an empty list.
        if (tables.size() == 0) {
            FenviZaApplication.getInstance().setSharedPreferenceBoolean(
                    FenviZaConstant.IS_TABLE_LIST_FETCHED, false);
            Toast.makeText(mBaseView.getContext(),
                    mBaseView.getContext().getResources().getString(R.string.no_tables),
                    Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public void setNetworkErrorMessage(String errorMsg) {
        // Returns to the input pane with the send button, so the user can try again.
        mBuzzGenieButton.setVisibility(View.VISIBLE);
        ((ScrollView)mBuzzGenieInputLayout.getParent()).setVisibility(View.VISIBLE);
        mListView.setVisibility(View.GONE);
        mBuzzGenieThankYouLayout.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.GONE);
        mProgressBar.setVisibility(View.VISIBLE);
        mProgressText.setVisibility(View.GONE);
    }
}
