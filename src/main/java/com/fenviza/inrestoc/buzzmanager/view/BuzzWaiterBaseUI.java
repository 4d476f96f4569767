/*
 * Runs a screen for sending a buzz comment from an already-inflated view. The constructor looks up
 * the widgets, shows the input panel, hides the progress and response panels, fills the outlet
 * label and then registers the listeners. The screen switches between three panels: input,
 * progress and response. The buzz button moves it to progress, and the controller callbacks move
 * it on to response, back to input, or to the home fragment. Outlet data is read from the static
 * FenviZaApplication.placeSpinner index into the config lists, and all outlet work is skipped
 * while that index is -1.
 */
package com.fenviza.inrestoc.buzzmanager.view;

import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.buzzmanager.controller.IBuzzWaiterController;
import com.fenviza.inrestoc.common.FenviZaJSONParser;
import com.fenviza.inrestoc.common.FenviZaUtility;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.HomeScreenFragment;
import com.fenviza.inrestoc.util.Utils;

public class BuzzWaiterBaseUI implements IBuzzWaiterUI {

	/**
	 * Stays null until attachController runs, so attachController must be called before the buzz
	 * button can be tapped.
	 */
	private IBuzzWaiterController mIBuzzWaiterController;
	private View mBaseView;
	private LinearLayout mSelectRestaurantLayout,mBuzzProgressBarLayout,mResponseLayout;
	private TextView mSelectedRestaurantName;
	private RelativeLayout mInputLayout;
	private EditText mBuzzComment;
	private Button mGotoHomeButton, mBuzzButton;
	private ImageView mNavigationIndicatorArrow;
	
	public BuzzWaiterBaseUI(View view){
		mBaseView= view;
		// initUI must run first, because the listeners are set on the widgets it finds.
		initUI();
		initializeListeners();
	}
	
	private void initUI() {
		mBuzzComment = (EditText) mBaseView.findViewById(R.id.buzz_edittext);
		mBuzzButton =	(Button) mBaseView.findViewById(R.id.send_and_buzz);
		
		mSelectedRestaurantName = (TextView) mBaseView.findViewById(R.id.selected_restaurant_name_text);
		mSelectRestaurantLayout = (LinearLayout) mBaseView.findViewById(R.id.select_restaurant_layout);
		mInputLayout = (RelativeLayout) mBaseView.findViewById(R.id.buzz_input_layout);
		mBuzzProgressBarLayout = (LinearLayout) mBaseView.findViewById(R.id.progress_bar_layout);
		mResponseLayout = (LinearLayout) mBaseView.findViewById(R.id.buzz_response_layout);
		mGotoHomeButton = (Button) mBaseView.findViewById(R.id.goto_home_button);
		mNavigationIndicatorArrow = (ImageView) mBaseView.findViewById(R.id.navigation_indicator);
		// Starting state: only the input panel is visible.
		mBuzzProgressBarLayout.setVisibility(View.GONE);
		mInputLayout.setVisibility(View.VISIBLE);
		mResponseLayout.setVisibility(View.GONE);
		// Selecting a TextView is what lets marquee ellipsizing scroll a long name.
		mSelectedRestaurantName.setSelected(true);
		// Fills the label without checking the buzz flag, unlike setSelectedRestaurant.
		getSelectedRestaurant();
	}
	
	private void initializeListeners() {
		mSelectRestaurantLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(v);
				// The outlet picker opens only when an outlet index is set and the config with
				// names is loaded; otherwise the tap only hides the keyboard.
				if (FenviZaApplication.placeSpinner != -1) {
					FenviZaJSONParser.B2CconfigResults b2CconfigResult = FenviZaApplication
							.getInstance().getB2cCategoryResult();
					if (b2CconfigResult != null && b2CconfigResult.restNames != null	) {
						((HomeScreenActivity)mBaseView.getContext()).navigateToOutletFragment("BUZZ_FRAGMENT_TAG", 2);	
					}
				}
			}
		});
		
		mInputLayout.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Utils.hideSoftKeyboard(v);
			}
		});
		
		// Let the comment field scroll by itself while it is being touched
		mBuzzComment.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Stops the parent from taking over the gesture while the finger is down, and
				// releases it on ACTION_UP. Returning false still lets the EditText handle the
				// touch itself.
				if (v.getId() == R.id.buzz_edittext) {
					v.getParent().requestDisallowInterceptTouchEvent(true);
					// ACTION_MASK removes the pointer-index bits, so multi-touch actions still
					// compare correctly.
					switch (event.getAction() & MotionEvent.ACTION_MASK) {
					case MotionEvent.ACTION_UP:
						v.getParent().requestDisallowInterceptTouchEvent(false);
						break;
					}
				}						
				return false;
			}
		});
		
		mBuzzButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// The connection is checked first, so no panel changes while offline.
				if (!Utils.isInternetAvailable(mBaseView.getContext())) {
					Toast.makeText(mBaseView.getContext(), mBaseView.getContext().getResources().getString(R.string.could_not_connect), Toast.LENGTH_SHORT).show();
					return;
				}
				// For example, "   " becomes "" and shows the error, while " a b " becomes "ab"
				// and passes. The untrimmed text is what gets sent.
				if (mBuzzComment.getText().toString().trim().replaceAll(" ","").equals("")) {
					Toast.makeText(mBaseView.getContext(), mBaseView.getContext().getResources().getString(R.string.comments_error), Toast.LENGTH_SHORT).show();
					return;
				}else{
					Utils.hideSoftKeyboard(v);
					// The button and input are hidden before the request. setNetworkErrorMessage
					// and setSelectedRestaurant are what bring the input back.
					mBuzzButton.setVisibility(View.GONE);
					mInputLayout.setVisibility(View.GONE);
					mBuzzProgressBarLayout.setVisibility(View.VISIBLE);
					mResponseLayout.setVisibility(View.GONE);
					mIBuzzWaiterController.sendBuzzDataToServer(mBuzzComment.getText().toString(), "NA");
					
				}
			}

		});
		
		mGotoHomeButton.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				gotoHomeScreenFragment();
			}
		});
	}
	public void attachController(IBuzzWaiterController pIBuzzWaiterController) {
		mIBuzzWaiterController = pIBuzzWaiterController;
	}
	@Override
	public void displayResponseScreen() {
		// The buzz button stays hidden here, since the click handler already hid it.
		mInputLayout.setVisibility(View.GONE);
		mBuzzProgressBarLayout.setVisibility(View.GONE);
		mResponseLayout.setVisibility(View.VISIBLE);
	}

	@Override
	public void setSelectedRestaurant() {
		// The same placeSpinner index is used for tabs, restNames and cities, so those lists must
		// line up.
		if (FenviZaApplication.placeSpinner != -1) {
			FenviZaJSONParser.B2CconfigResults b2CconfigResult = FenviZaApplication
					.getInstance().getB2cCategoryResult();
			if (b2CconfigResult != null	&& b2CconfigResult.restNames != null) {
				// Check if the buzz option is enabled for the selected outlet
				if ((b2CconfigResult.tabs.get(FenviZaApplication.placeSpinner).intValue() & 2) == 2) {
					// Bit 2 of the tab value decides this. For example, 6 & 2 == 2 shows the
					// outlet, while 4 & 2 == 0 goes home.
					mSelectedRestaurantName
					.setText(b2CconfigResult.restNames
							.get(FenviZaApplication.placeSpinner)
							+ ", "
							+ b2CconfigResult.cities
									.get(FenviZaApplication.placeSpinner));
					checkForSingleOutlet(b2CconfigResult);
					mBuzzProgressBarLayout.setVisibility(View.GONE);
					mResponseLayout.setVisibility(View.GONE);
					mInputLayout.setVisibility(View.VISIBLE);
				} else {
					// Back to home screen if the buzz option is not
					// enabled
					gotoHomeScreenFragment();
				}	
			}
		}
	}

	@Override
	public void setNetworkErrorMessage(String errorMessage) {
		// Puts the input panel and button back so the user can send again after a failed request.
		mBuzzButton.setVisibility(View.VISIBLE);
		mInputLayout.setVisibility(View.VISIBLE);
		mBuzzProgressBarLayout.setVisibility(View.GONE);
		mResponseLayout.setVisibility(View.GONE);
	}
	private void getSelectedRestaurant(){
		if (FenviZaApplication.placeSpinner != -1) {
			FenviZaJSONParser.B2CconfigResults b2CconfigResult = FenviZaApplication
					.getInstance().getB2cCategoryResult();
			if (b2CconfigResult != null	&& b2CconfigResult.restNames != null) {
				mSelectedRestaurantName
				.setText(b2CconfigResult.restNames
						.get(FenviZaApplication.placeSpinner)
						+ ", "
						+ b2CconfigResult.cities
								.get(FenviZaApplication.placeSpinner));
				checkForSingleOutlet(b2CconfigResult);

			}
		}
	}
	/**
	 * Check if single outlet and hide select outlet if true
	 * @param b2CconfigResult
	 */
	private void checkForSingleOutlet(FenviZaJSONParser.B2CconfigResults b2CconfigResult) {
		// For a single outlet the picker is disabled and its arrow hidden, so the outlet cannot be
		// changed.
		if (FenviZaUtility.checkIfSingleOutlet(b2CconfigResult, 2)==true) {
			mSelectRestaurantLayout.setEnabled(false);
			mSelectRestaurantLayout.setFocusable(false);
			mNavigationIndicatorArrow.setVisibility(View.GONE);
		} else {
			mSelectRestaurantLayout.setEnabled(true);
			mSelectRestaurantLayout.setFocusable(true);
			mNavigationIndicatorArrow.setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Requires the view's context to be a HomeScreenActivity. It sets the title on both the
	 * activity and the action bar and clears the subtitle.
	 */
	private void gotoHomeScreenFragment(){
		
		((HomeScreenActivity)mBaseView.getContext()).setTitle(R.string.app_name);
		((HomeScreenActivity)mBaseView.getContext()).replaceContentFragment(HomeScreenFragment.newInstance(), "HOME_FRAGMENT_TAG");
		((HomeScreenActivity)mBaseView.getContext()).getSupportActionBar().setTitle(((HomeScreenActivity)mBaseView.getContext()).getResources().getString(R.string.app_name));
		((HomeScreenActivity)mBaseView.getContext()).getSupportActionBar().setSubtitle("");
	}

}
