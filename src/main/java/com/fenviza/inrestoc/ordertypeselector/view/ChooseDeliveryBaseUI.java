/*
 * Builds the order-type screen, with image buttons for home delivery, pickup and catering; each
 * button opens a location-selection fragment whose arguments carry a status number. The owning
 * fragment calls onCreate with its root view and calls attachController to supply the activity;
 * the listeners read that activity only when clicked and cast it to HomeScreenActivity. The static
 * isCatering flag is read inside onCreate, so setCateringEnabled must run before onCreate for the
 * three-button layout and the catering listener to appear. updateDeliveryTypeDetails then hides
 * home delivery or pickup according to a stored integer preference.
 */
package com.fenviza.inrestoc.ordertypeselector.view;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ImageView;

import com.fenviza.inrestoc.FenviZaApplication;
import com.fenviza.inrestoc.R;
import com.fenviza.inrestoc.common.FenviZaConstant;
import com.fenviza.inrestoc.fragments.ChooseDeliveryTypeFragment;
import com.fenviza.inrestoc.fragments.HomeScreenActivity;
import com.fenviza.inrestoc.fragments.SelectLocationFragment;
import com.fenviza.inrestoc.ordertypeselector.controller.IChooseDeliveryController;

public class ChooseDeliveryBaseUI implements IChooseDeliveryUI {
    private IChooseDeliveryController mIChooseDeliveryController;
    private ChooseDeliveryTypeFragment mChooseDeliveryTypeFragment;
    private View mBaseView;

    private FragmentActivity mFragmentActivity;
    ImageView homeDeliveryImage, pickupImage, cateringImage;
    /**
     * Static, so every instance shares it and it keeps its value across screens;
     * setCateringEnabled writes it, and initUI and initializeListener each read it once during
     * onCreate.
     */
    public static Boolean isCatering = false;

    @Override
    public void onCreate(View rootView, ChooseDeliveryTypeFragment chooseDeliveryTypeFragment) {
        mBaseView = rootView;
        mChooseDeliveryTypeFragment = chooseDeliveryTypeFragment;
        initUI();
        initializeListener();
    }
    @Override
    public void attachController(IChooseDeliveryController controller, FragmentActivity activity) {
        this.mIChooseDeliveryController = controller;
        this.mFragmentActivity = activity;
    }

    private void initUI() {
        homeDeliveryImage = (ImageView) mBaseView.findViewById(R.id.homedel);
        pickupImage = (ImageView) mBaseView.findViewById(R.id.pickup);
        cateringImage = (ImageView)mBaseView.findViewById(R.id.catering);
        // With catering on, all three images get their three-option backgrounds and the catering
        // image is made visible, and HomeScreenActivity.isOrder is set; otherwise only the
        // delivery and pickup images are styled and the catering image keeps whatever visibility
        // the layout gives it.
        if (isCatering) {
            homeDeliveryImage.setBackgroundResource(R.drawable.deliverythree);
            pickupImage.setBackgroundResource(R.drawable.pickupthree);
            cateringImage.setBackgroundResource(R.drawable.cateringthree);
            cateringImage.setVisibility(View.VISIBLE);
            HomeScreenActivity.isOrder=true;
        }else{
            homeDeliveryImage.setBackgroundResource(R.drawable.delivery_select);
            homeDeliveryImage.setMaxHeight(300);
            pickupImage.setBackgroundResource(R.drawable.pickup_select);
        }


    }

    private void initializeListener() {
        homeDeliveryImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view)  {

                // The status number tells the location fragment which option was tapped: 2 here, 3
                // for pickup and 4 for catering, stored under the "status" key of its arguments.
                int status = 2;

                Bundle args = new Bundle();
                args.putInt("status", status);
                SelectLocationFragment fragobj = SelectLocationFragment.newInstance();
                fragobj.setArguments(args);


                ((HomeScreenActivity) mFragmentActivity).navigateFragments(HomeScreenActivity.NAV_SELECT_LOCATION);
                // Swaps the content frame for the new location fragment, using the same slide
                // animations for entering and for popping; no back stack entry is added here.
                mFragmentActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_left)
                        .replace(R.id.content_frame, fragobj, "LOCATION_FRAGMENT_TAG")
                        .commit();

            }
        });

        pickupImage.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                int status = 3;

                Bundle args = new Bundle();
                args.putInt("status", status);
                SelectLocationFragment fragobj = SelectLocationFragment.newInstance();
                fragobj.setArguments(args);

                // pickup layout
                ((HomeScreenActivity) mFragmentActivity).navigateFragments(HomeScreenActivity.NAV_SELECT_LOCATION);
                // commit() only queues the transaction, so the NAV_SELECT_LOCATION_PICKUP call below
                // runs before the replace is applied.
                mFragmentActivity.getSupportFragmentManager()
                        .beginTransaction()
                        .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                R.anim.slide_in_right, R.anim.slide_out_left)
                        .replace(R.id.content_frame, fragobj, "LOCATION_FRAGMENT_TAG")
                        .commit();

                ((HomeScreenActivity) mFragmentActivity).navigateFragments(HomeScreenActivity.NAV_SELECT_LOCATION_PICKUP);
            }
        });

        // The catering listener is attached only if the flag is already set when onCreate runs;
        // turning the flag on later does not add it.
        if (isCatering) {
            cateringImage.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    int status = 4;

                    Bundle args = new Bundle();
                    args.putInt("status", status);
                    SelectLocationFragment fragobj = SelectLocationFragment.newInstance();
                    fragobj.setArguments(args);

                    ((HomeScreenActivity) mFragmentActivity).navigateFragments(HomeScreenActivity.NAV_SELECT_LOCATION);
                    // Apart from status 4, this follows the pickup path, including the
                    // NAV_SELECT_LOCATION_PICKUP call made after commit.
                    mFragmentActivity.getSupportFragmentManager()
                            .beginTransaction()
                            .setCustomAnimations(R.anim.slide_in_right, R.anim.slide_out_left,
                                    R.anim.slide_in_right, R.anim.slide_out_left)
                            .replace(R.id.content_frame, fragobj, "LOCATION_FRAGMENT_TAG")
                            .commit();

                    ((HomeScreenActivity) mFragmentActivity).navigateFragments(HomeScreenActivity.NAV_SELECT_LOCATION_PICKUP);
                }
            });
        }
    }

    @Override
    public void dismissProgressbar() {
        // mBaseView is set only in onCreate, so this works only after onCreate has run.
        mBaseView.findViewById(R.id.loading).setVisibility(View.GONE);
    }

    @Override
    public void updateB2CList() {
        updateDeliveryTypeDetails();
    }

    @Override
    public void updateDeliveryTypeDetails() {

        // A stored value of 0 shows only pickup, 1 shows only home delivery, and any other value
        // shows both; the catering image is never touched here.
        switch(FenviZaApplication.getInstance().getSharedPreferenceInt(FenviZaConstant.EXPEDITION)){
            case 0:
                homeDeliveryImage.setVisibility(View.GONE);
                pickupImage.setVisibility(View.VISIBLE);
                break;
            case 1:
                pickupImage.setVisibility(View.GONE);
                homeDeliveryImage.setVisibility(View.VISIBLE);
                break;
            default:
                homeDeliveryImage.setVisibility(View.VISIBLE);
                pickupImage.setVisibility(View.VISIBLE);
                break;
        }
    }


    @Override
    public void setCateringEnabled(boolean isCateringEnabled) {
        // Only writes the static flag and does not redraw; the new value takes effect at the next
        // onCreate.
        isCatering = isCateringEnabled;
    }
}
