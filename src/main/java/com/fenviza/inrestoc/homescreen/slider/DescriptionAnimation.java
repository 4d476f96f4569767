/*
 * Slider page animation that hides each page's description layout before a change. Once the next
 * page appears, it shows that layout and slides it up from below over 500 ms. Pages without a
 * description_layout view are left alone.
 */
package com.fenviza.inrestoc.homescreen.slider;

import android.view.View;

import com.fenviza.inrestoc.R;
import com.nineoldandroids.animation.ObjectAnimator;
import com.nineoldandroids.view.ViewHelper;

public class DescriptionAnimation implements BaseAnimationInterface {

    @Override
    public void onPrepareCurrentItemLeaveScreen(View current) {
        if(current.findViewById(R.id.description_layout)!=null) {
            current.findViewById(R.id.description_layout).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onPrepareNextItemShowInScreen(View next) {
        if(next.findViewById(R.id.description_layout)!=null) {
            next.findViewById(R.id.description_layout).setVisibility(View.INVISIBLE);
        }
    }

    @Override
    public void onCurrentItemDisappear(View view) {

    }

    @Override
    public void onNextItemAppear(View view) {
        View descriptionLayout = view.findViewById(R.id.description_layout);
        if(descriptionLayout!=null){
            float desY = ViewHelper.getY(descriptionLayout);
            view.findViewById(R.id.description_layout).setVisibility(View.VISIBLE);
            // The animation starts one layout height below the resting Y. For example, height 120
            // and Y 400 animate y from 520 to 400, so the layout rises into place.
            ObjectAnimator bottomToTop = ObjectAnimator.ofFloat(descriptionLayout, "y", new float[]{descriptionLayout.getHeight() + desY, desY});
            bottomToTop.setDuration(500);
            bottomToTop.start();
        }
    }
}
