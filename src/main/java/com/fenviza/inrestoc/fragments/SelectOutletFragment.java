/*
 * Lets the user pick a city, then an outlet in that city, and then opens the screen named by the
 * NEXT_FRAGMENT argument. Both lists come from the shared config result in FenviZaApplication. Its
 * restIds, cities, tabs and restNames lists are read by the same index, and only rows whose tabs
 * bitmask holds every bit of the TABS_TEXT argument are shown. onActivityCreated builds the views
 * and fills them through setData and filterOutletsByCity. Picking an outlet writes the chosen
 * index and id to application-wide statics before navigation replaces this fragment, and when
 * exactly one city and one outlet remain, the lists stay hidden and that outlet is picked on its
 * own after a second.
 */
package com.fenviza.inrestoc.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.support.design.widget.AppBarLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.AnimatedExpandableListView;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.ordertypeselector.view.CityAdapter;
import com.fenviza.inrestoc.ordertypeselector.view.LocalityAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class SelectOutletFragment extends Fragment {
    private View mBaseView;
    private List<String> mCitiesList = new ArrayList<>();
    /**
     * Ids of the outlets shown, in the same order as the outlet list's rows, so a row position
     * indexes it directly; filterOutletsByCity rebuilds it.
     */
    ArrayList<String> outletIds = new ArrayList<>();
    private CityAdapter mCityAdapter;
    private AnimatedExpandableListView mCityListView;
    private ListView mDeliveryOutletListView;
    private LinearLayout mProgressBarLayout;
    private LocalityAdapter mDeliveryOutletAdapter;
    /**
     * Bitmask from the TABS_TEXT argument, 0 when absent; a config row is kept only when (tabs &
     * mTabs) == mTabs.
     */
    private int mTabs;
    /**
     * Tag that beginNavigation switches on; it stays null when the fragment has no arguments.
     */
    private String NEXT_FRAGMENT_TAG;
    /** Picks the one outlet when it is the only choice; see delayAndNavigate. */
    private final Handler mHandler = new Handler();
    /**
     * Clicks row 0 through the list, so the outlet click listener runs as it would for a real tap;
     * the isAdded check stops it once the fragment is detached.
     */
    private final Runnable mPickTheOutlet = new Runnable() {
        @Override
        public void run() {
            if (isAdded()) mDeliveryOutletListView.performItemClick(null, 0, 0);
        }
    };

    public SelectOutletFragment() {
        // Required empty public constructor
    }

    /**
     * Creates a new instance of this fragment
     *
     * @return SelectOutletFragment
     */
    public static SelectOutletFragment newInstance() {
        return new SelectOutletFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        mBaseView = inflater.inflate(R.layout.fragment_select_outlet, container, false);
        ((HomeScreenActivity) getActivity()).getSupportActionBar()
                .setTitle(getActivity().getString(R.string.select_outlet));
        if (getArguments() != null) {
            mTabs = getArguments().getInt(FenviZaConstant.TABS_TEXT, 0);
            NEXT_FRAGMENT_TAG = getArguments().getString(FenviZaConstant.NEXT_FRAGMENT);
        }
        return mBaseView;
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        initUI();
        initialiseListeners();
        getActivity().supportInvalidateOptionsMenu();
    }


    /**
     * Initialisation of UI elements
     */
    private void initUI() {
        // Views are looked up in the activity's view tree rather than through mBaseView, so this
        // runs from onActivityCreated once the activity exists.
        AppBarLayout mAppBarLayout = (AppBarLayout) getActivity().findViewById(R.id.appbar);
        mAppBarLayout.setExpanded(false);
        mCityListView = (AnimatedExpandableListView) getActivity().findViewById(R.id.city_list_view);
        mDeliveryOutletListView = (ListView) getActivity().findViewById(R.id.delivery_outlet_listview);
        mProgressBarLayout = (LinearLayout) getActivity().findViewById(R.id.progress_bar_layout);
        // Adapters start empty so the lists can be attached before setData fills them.
        mCityAdapter = new CityAdapter(getContext());
        mCityAdapter.setData(new ArrayList<String>());
        mCityListView.setAdapter(mCityAdapter);
        mDeliveryOutletAdapter = new LocalityAdapter(getContext());
        mDeliveryOutletAdapter.setData(new ArrayList<String>());
        mDeliveryOutletListView.setAdapter(mDeliveryOutletAdapter);
        mCityAdapter.notifyDataSetChanged();
        mDeliveryOutletAdapter.notifyDataSetChanged();
        // Both lists stay hidden behind the progress bar until filterOutletsByCity decides between
        // showing them and picking the only outlet.
        mDeliveryOutletListView.setVisibility(View.GONE);
        mCityListView.setVisibility(View.GONE);
        mProgressBarLayout.setVisibility(View.VISIBLE);
        setData();
    }

    /**
     * Initialisation of UI listeners
     */
    private void initialiseListeners() {
        mCityListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {
            @Override
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                // Returning true stops the default expand handling, so only the animated toggle
                // runs.
                if (mCityListView.isGroupExpanded(groupPosition))
                    mCityListView.collapseGroupWithAnimation(groupPosition);
                else {
                    mCityListView.expandGroupWithAnimation(groupPosition);
                }
                return true;
            }
        });
        mCityListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition,
                                        long id) {
                // City positions for the activity's spinner are counted over all config cities,
                // not just the tab-filtered ones shown here; with cities A, B and C where only B
                // and C pass the filter, tapping B (child 0) stores citySpinnerPosition 1.
                FenviZaJSONParser.B2CconfigResults b2CconfigResults = FenviZaApplication.getInstance().getB2cCategoryResult();
                ArrayList<String> allCities = new ArrayList<>();
                for (int k = 0; k < b2CconfigResults.restIds.size(); k++) {
                    allCities.add(b2CconfigResults.cities.get(k));
                }
                // A HashSet drops duplicates but loses order, so the list is sorted again,
                // matching how setData orders mCitiesList.
                Set<String> set = new HashSet<>();
                set.addAll(allCities);
                allCities.clear();
                allCities.addAll(set);
                Collections.sort(allCities);

                for (int i = 0; i < allCities.size(); i++) {
                    // childPosition indexes mCitiesList, the list handed to the city adapter in
                    // setData.
                    if (allCities.get(i).equals(mCitiesList.get(childPosition))) {
                        mCityAdapter.setSelectedItem(mCitiesList.get(childPosition));
                        FenviZaApplication.citySpinnerPosition = i;
                        ((HomeScreenActivity) mBaseView.getContext()).setCitySpinnerSelected();
                        // Refreshes the outlet list for the newly selected city, which can also
                        // start the one-outlet auto pick.
                        filterOutletsByCity();
                        if (mCityListView.isGroupExpanded(groupPosition))
                            mCityListView.collapseGroupWithAnimation(groupPosition);
                        break;
                    }
                }
                return true;
            }
        });
        mDeliveryOutletListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes outletIds, and the loop finds that id's row in the full config,
                // so placeSpinner holds the config index while the activity spinner is given the
                // filtered position; if the tapped outlet is row 0 here but the fourth config
                // entry, placeSpinner becomes 3 and setOutletSpinnerSelected gets 0.
                FenviZaJSONParser.B2CconfigResults b2CconfigResults = FenviZaApplication.getInstance()
                        .getB2cCategoryResult();
                for (int i = 0; i < b2CconfigResults.restIds.size(); i++) {
                    if (b2CconfigResults.restIds.get(i).equals(outletIds.get(position))) {
                        FenviZaApplication.placeSpinner = i;
                        FenviZaConstant.RestaurantID = b2CconfigResults.restIds.get(i);
                        ((HomeScreenActivity) mBaseView.getContext()).setOutletSpinnerSelected(position);
                        // Navigation happens only when the id is found in the config; otherwise
                        // the tap does nothing.
                        beginNavigation();
                        break;
                    }
                }

            }
        });
    }

    /**
     * Setting up data to UI views
     */
    private void setData() {
        FenviZaJSONParser.B2CconfigResults b2CconfigResults = FenviZaApplication.getInstance()
                .getB2cCategoryResult();
        // setData can run again through refreshData, so the list is cleared first.
        mCitiesList.clear();
        for (int i = 0; i < b2CconfigResults.restIds.size(); i++) {
            // Keeps a city when its row holds every bit of mTabs: with mTabs 6, a row with tabs 7
            // passes (7 & 6 = 6) but a row with tabs 4 fails (4 & 6 = 4); with mTabs 0 every row
            // passes.
            if ((b2CconfigResults.tabs.get(i) & mTabs) == mTabs) {
                mCitiesList.add(b2CconfigResults.cities.get(i));
            }
            // Preselects the city of the current RestaurantID, checked without the tab filter;
            // with no match the adapter keeps its earlier selection.
            if (b2CconfigResults.restIds.get(i).equals(FenviZaConstant.RestaurantID)) {
                mCityAdapter.setSelectedItem(b2CconfigResults.cities.get(i));
            }
        }
        Set<String> set = new HashSet<>();
        set.addAll(mCitiesList);
        mCitiesList.clear();
        mCitiesList.addAll(set);
        Collections.sort(mCitiesList);
        mCityAdapter.setData(mCitiesList);
        mCityAdapter.notifyDataSetChanged();
        filterOutletsByCity();
    }

    /**
     * Setting up data according to filters
     */
    private void filterOutletsByCity() {
        // Rows must match both the selected city and the tab mask, and names and ids are added
        // together so the two lists stay index-aligned.
        ArrayList<String> outletNames = new ArrayList<>();
        outletIds.clear();
        FenviZaJSONParser.B2CconfigResults b2CconfigResults = FenviZaApplication.getInstance()
                .getB2cCategoryResult();
        for (int i = 0; i < b2CconfigResults.restIds.size(); i++) {
            if (b2CconfigResults.cities.get(i).equals(mCityAdapter.getSelectedItem()) &&
                    (b2CconfigResults.tabs.get(i) & mTabs) == mTabs) {
                outletNames.add(b2CconfigResults.restNames.get(i));
                outletIds.add(b2CconfigResults.restIds.get(i));
            }
        }
        mDeliveryOutletAdapter.setData(outletNames);
        // Shows the current outlet's name as the subtitle only when it is among the filtered
        // outlets; otherwise the subtitle is left as it was.
        for (int i = 0; i < outletIds.size(); i++) {
            if (outletIds.get(i).equals(FenviZaConstant.RestaurantID)) {
                ((HomeScreenActivity) getActivity()).getSupportActionBar().setSubtitle(outletNames.get(i));
                break;
            }
        }
        mDeliveryOutletAdapter.notifyDataSetChanged();
        // The auto pick needs exactly one city and one outlet; in every other case, including no
        // outlets at all, the lists are shown and the progress bar is hidden.
        if (mCitiesList != null && mCitiesList.size() == 1 && outletNames.size() == 1) {
            delayAndNavigate();
        } else {
            mCityListView.setVisibility(View.VISIBLE);
            mDeliveryOutletListView.setVisibility(View.VISIBLE);
            mProgressBarLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Both public entry points rebuild the screen the same way through refreshData.
     */
    public void setSpinnerSelection() {
        refreshData();
    }

    public void updateB2CList() {
        refreshData();
    }

    private void refreshData() {
        // When placeSpinner is -1, or the config row it points at lacks a bit of mTabs, the
        // current outlet does not fit this screen and the user is sent home instead.
        if (FenviZaApplication.placeSpinner != -1) {
            FenviZaJSONParser.B2CconfigResults b2CconfigResults = FenviZaApplication.getInstance()
                    .getB2cCategoryResult();
            if ((b2CconfigResults.tabs.get(FenviZaApplication.placeSpinner) & mTabs) == mTabs) {
                setData();
            } else {
                gotoHomeScreenFragment();
            }
        } else
            gotoHomeScreenFragment();
    }

    private void beginNavigation() {

        // Each tag opens its own fragment under that same tag; an unmatched tag leaves this screen
        // in place.
        switch (NEXT_FRAGMENT_TAG) {

            case "BUZZ_FRAGMENT_TAG":
                navigateFragment(BuzzWaiterFragment.newInstance(), "BUZZ_FRAGMENT_TAG");
                break;
            case "BUZZ_GENIE_FRAGMENT_TAG":
                navigateFragment(BuzzGenieFragment.newInstance(), "BUZZ_GENIE_FRAGMENT_TAG");
                break;
            case "RESERVATION_FRAGMENT_TAG":
                navigateFragment(AddReservationFragment.Companion.newInstance(),
                        "RESERVATION_FRAGMENT_TAG");
                break;
            case "MENU_FRAGMENT_TAG":
                navigateFragment(MenuFragment.newInstance(), "MENU_FRAGMENT_TAG");
                break;
            case "REVIEWS_FRAGMENT_TAG":
                navigateFragment(ReviewsFragment.newInstance(), "REVIEWS_FRAGMENT_TAG");
                break;
            case "DIRECTION_FRAGMENT_TAG":
                navigateFragment(MapFragment.Companion.newInstance(), "DIRECTION_FRAGMENT_TAG");
                break;
            case "CDT_FRAGMENT_TAG":
                navigateFragment(ChooseDeliveryTypeFragment.newInstance(), "CDT_FRAGMENT_TAG");
                break;
            case "CATERING_FRAGMENT_TAG":
                // Catering reuses the delivery type screen with an isCatering flag and the same
                // CDT tag, so the fragment manager finds it under one tag in both cases.
                ChooseDeliveryTypeFragment cateringDeliveryFragment = ChooseDeliveryTypeFragment.newInstance();
                Bundle bundle = new Bundle();
                bundle.putBoolean("isCatering", true);
                cateringDeliveryFragment.setArguments(bundle);
                navigateFragment(cateringDeliveryFragment, "CDT_FRAGMENT_TAG");
                break;
            case "FEEDBACK_FRAGMENT_TAG":
                navigateFragment(FeedbackFragment.newInstance(), "FEEDBACK_FRAGMENT_TAG");
                break;
            case "FUTURERSV_FRAGMENT_TAG":
                navigateFragment(FutureReservationFragment.newInstance(),
                        "FUTURERSV_FRAGMENT_TAG");
                break;
        }
    }

    private void navigateFragment(Fragment fragment, String TAG) {
        // Replaces whatever is in content_frame with a fade; commit is queued to run later on the
        // main thread, and the transaction is not added to the back stack.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .setCustomAnimations(android.R.anim.fade_in, android.R.anim.fade_out)
                .replace(R.id.content_frame,
                        fragment,
                        TAG)
                .commit();
    }

    /**
     * Goes through the activity's own replacement method with HOME_FRAGMENT_TAG, then resets the
     * title to the app name and clears the outlet subtitle set by filterOutletsByCity.
     */
    private void gotoHomeScreenFragment() {
        ((HomeScreenActivity) mBaseView.getContext()).setTitle(R.string.app_name);
        ((HomeScreenActivity) mBaseView.getContext()).replaceContentFragment(HomeScreenFragment.newInstance(),
                "HOME_FRAGMENT_TAG");
        ((HomeScreenActivity) mBaseView.getContext()).getSupportActionBar().setTitle(((HomeScreenActivity)
                mBaseView.getContext()).getResources().getString(R.string.app_name));
        ((HomeScreenActivity) mBaseView.getContext()).getSupportActionBar().setSubtitle("");
    }

    private void delayAndNavigate() {
        // The Handler posts to the main looper and, after 1000 ms, picks the one outlet as a tap on
        // it does (which selects it, then navigates), unless the screen has gone. A pick still due
        // is cancelled when the screen stops and posted again when it starts.
        mHandler.removeCallbacks(mPickTheOutlet);
        mHandler.postDelayed(mPickTheOutlet, 1000);
    }

    @Override
    public void onStart() {
        super.onStart();
        // The lists stay hidden behind the progress bar only while the one outlet is to be picked.
        if (mProgressBarLayout != null && mProgressBarLayout.getVisibility() == View.VISIBLE) {
            delayAndNavigate();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Cancels a pending auto pick so it cannot fire while the fragment is stopped; onStart
        // posts it again if it is still due.
        mHandler.removeCallbacks(mPickTheOutlet);
    }

    @Override
    public void onDestroyView() {
        if (mCitiesList != null)
            mCitiesList = null;
        if (outletIds != null)
            outletIds = null;
        super.onDestroyView();
    }
}
