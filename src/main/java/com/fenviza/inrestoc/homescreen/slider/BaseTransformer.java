package com.fenviza.inrestoc.homescreen.slider;

import android.support.v4.view.ViewPager;
import android.view.View;

/**
 * Page transformer of the slider. Each page is first reset, then handed to onTransform. When
 * isPagingEnabled() is false the pages do not slide: each is held in place over the current one,
 * so the transform alone moves them (fades and the like).
 */
public abstract class BaseTransformer implements ViewPager.PageTransformer {

    /**
     * position: 0 for the page in view, -1 one page to the left, 1 one page to the right.
     */
    protected abstract void onTransform(View view, float position);

    @Override
    public void transformPage(View view, float position) {
        view.setAlpha(1f);
        view.setRotationX(0f);
        view.setRotationY(0f);
        view.setScaleX(1f);
        view.setScaleY(1f);
        view.setPivotX(view.getWidth() / 2f);
        view.setPivotY(view.getHeight() / 2f);
        view.setTranslationY(0f);
        view.setTranslationX(isPagingEnabled() ? 0f : -view.getWidth() * position);
        onTransform(view, position);
    }

    /** True: the pages slide with the pager as usual. */
    public boolean isPagingEnabled() {
        return false;
    }
}
