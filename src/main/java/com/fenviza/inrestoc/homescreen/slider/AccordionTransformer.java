/*
 * Page transformer for the home-screen slider that applies no per-page animation while keeping
 * paging enabled.
 */
package com.fenviza.inrestoc.homescreen.slider;

import android.view.View;

public class AccordionTransformer extends BaseTransformer {
    @Override
    protected void onTransform(View view, float position) {
        // empty, no transform animation
    }

    @Override
    public boolean isPagingEnabled() {
        return true;
    }
}
