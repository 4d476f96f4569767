/*
 * Callbacks for animating slider pages: preparing the leaving and entering views, then their
 * disappear and appear moments.
 */
package com.fenviza.inrestoc.homescreen.slider;

import android.view.View;

public interface BaseAnimationInterface {
    void onPrepareCurrentItemLeaveScreen(View current);

    void onPrepareNextItemShowInScreen(View next);

    void onCurrentItemDisappear(View view);

    void onNextItemAppear(View view);
}
