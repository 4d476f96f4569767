/*
 * Draws one dot per page of a bound ViewPager and repaints them as pages are selected.
 * setViewPager detaches from the old pager and its adapter's observer, attaches to the new ones,
 * then rebuilds the dots. The data-set observer rebuilds them again whenever the adapter reports a
 * change. redraw creates the dot views and select paints their backgrounds, so select only has
 * something to paint once redraw has added the children.
 */
package com.fenviza.inrestoc.homescreen.slider;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;

/**
 * A row of dots, one per slide, the current one highlighted. Bound to a slider's pager by
 * SliderLayout.setCustomIndicator.
 */
public class PagerIndicator extends LinearLayout implements ViewPager.OnPageChangeListener {

    private static final int SELECTED_COLOR = Color.WHITE;
    private static final int UNSELECTED_COLOR = Color.argb(0x88, 0xFF, 0xFF, 0xFF);

    private ViewPager mPager;
    private PagerAdapter mAdapter;
    /**
     * The adapter's notifyDataSetChanged reaches this observer, so slides added after binding
     * still rebuild the dots.
     */
    private final DataSetObserver mObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            redraw();
        }
    };

    public PagerIndicator(Context context) {
        this(context, null);
    }

    public PagerIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);
    }

    public void setViewPager(ViewPager pager) {
        // Binding the same pager again only rebuilds, because adding the listener and observer a
        // second time would register each twice.
        if (mPager == pager) {
            redraw();
            return;
        }
        if (mPager != null) {
            mPager.removeOnPageChangeListener(this);
        }
        // Unregistering before the swap stops the old adapter from redrawing this view.
        if (mAdapter != null) {
            mAdapter.unregisterDataSetObserver(mObserver);
            mAdapter = null;
        }
        mPager = pager;
        if (mPager != null) {
            mPager.addOnPageChangeListener(this);
            mAdapter = mPager.getAdapter();
            if (mAdapter != null) {
                mAdapter.registerDataSetObserver(mObserver);
            }
        }
        redraw();
    }

    private void redraw() {
        removeAllViews();
        int count = mAdapter == null ? 0 : mAdapter.getCount();
        // A single slide needs no indicator.
        if (count < 2) {
            return;
        }
        // 8 dp converted to pixels; at density 2.0 that is 16 px dots with 8 px margins on every
        // side.
        int size = (int) (8 * getResources().getDisplayMetrics().density);
        int margin = size / 2;
        for (int i = 0; i < count; i++) {
            View dot = new View(getContext());
            LayoutParams params = new LayoutParams(size, size);
            params.setMargins(margin, margin, margin, margin);
            dot.setLayoutParams(params);
            addView(dot);
        }
        // mPager is non-null here: a count of 2 or more needs an adapter, and one is only taken
        // from a non-null pager.
        select(mPager.getCurrentItem());
    }

    private void select(int position) {
        for (int i = 0; i < getChildCount(); i++) {
            // Each dot gets a fresh oval: opaque white for the given position, white at alpha 0x88
            // for the rest. A position outside the children leaves every dot unselected.
            GradientDrawable shape = new GradientDrawable();
            shape.setShape(GradientDrawable.OVAL);
            shape.setColor(i == position ? SELECTED_COLOR : UNSELECTED_COLOR);
            getChildAt(i).setBackgroundDrawable(shape);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public void onPageSelected(int position) {
        // Only the selected page matters, so the scroll callbacks stay empty.
        select(position);
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }
}
