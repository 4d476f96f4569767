/*
 * A RelativeLayout holding a ViewPager, fed by a private adapter of slides, that advances one page
 * per period on the main thread. The cycle is a single Runnable posted through postCycle.
 * mCyclePosted keeps at most one post pending, and every path that removes the callback also
 * clears the flag so the next postCycle can post again. Posting happens only while attached, so
 * onAttachedToWindow starts the cycle and onDetachedFromWindow cancels it. A page-change listener
 * drives the optional custom animation, using mCurrentPosition as the page being left.
 */
package com.fenviza.inrestoc.homescreen.slider;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * An image slider: a pager of slides (BaseSliderView) that moves on by itself every duration ms
 * (auto cycle, on from the start) until stopAutoCycle. A touch pauses the cycle for that drag.
 */
public class SliderLayout extends RelativeLayout {

    /** The preset page transformers. */
    public enum Transformer {
        /**
         * Accordion maps to AccordionTransformer; Default maps to no transformer.
         */
        Default, Accordion
    }

    private static final long DEFAULT_DURATION = 4000;

    private final ViewPager mViewPager;
    private final SliderAdapter mAdapter = new SliderAdapter();
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private PagerIndicator mIndicator;
    private BaseAnimationInterface mCustomAnimation;
    private long mDuration = DEFAULT_DURATION;
    private boolean mAutoCycle = true;
    private boolean mCyclePosted;
    /**
     * The last selected page, read as the page being left in onPageSelected and reset by
     * removeAllSliders.
     */
    private int mCurrentPosition;

    private final Runnable mCycleRunnable = new Runnable() {
        @Override
        public void run() {
            // The flag is cleared first, so the postCycle at the end can queue the next run.
            mCyclePosted = false;
            if (!mAutoCycle) {
                return;
            }
            int count = mAdapter.getCount();
            if (count > 1) {
                // Wraps past the last page: with 3 slides, item 2 goes to (2+1)%3 = 0. With 0 or 1
                // slides nothing moves, but the run is still rescheduled.
                mViewPager.setCurrentItem((mViewPager.getCurrentItem() + 1) % count, true);
            }
            postCycle();
        }
    };

    public SliderLayout(Context context) {
        this(context, null);
    }

    public SliderLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mViewPager = new ViewPager(context);
        // The pager needs an id for its state to be saved and restored with the view hierarchy.
        mViewPager.setId(View.generateViewId());
        mViewPager.setAdapter(mAdapter);
        addView(mViewPager, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageScrollStateChanged(int state) {
                // When a user drag begins, the page on screen is told it is about to leave.
                if (state == ViewPager.SCROLL_STATE_DRAGGING && mCustomAnimation != null) {
                    View current = mAdapter.getViewAt(mViewPager.getCurrentItem());
                    if (current != null) {
                        mCustomAnimation.onPrepareCurrentItemLeaveScreen(current);
                    }
                }
            }

            @Override
            public void onPageSelected(int position) {
                if (mCustomAnimation != null) {
                    // Either view can be null if its page was destroyed or never built; getViewAt
                    // also returns null for out-of-range positions.
                    View previous = mAdapter.getViewAt(mCurrentPosition);
                    View next = mAdapter.getViewAt(position);
                    if (previous != null) {
                        mCustomAnimation.onCurrentItemDisappear(previous);
                    }
                    if (next != null) {
                        mCustomAnimation.onPrepareNextItemShowInScreen(next);
                        mCustomAnimation.onNextItemAppear(next);
                    }
                }
                // Updated only after the callbacks, so previous still refers to the page being
                // left.
                mCurrentPosition = position;
            }
        });
    }

    public void setPresetTransformer(Transformer transformer) {
        switch (transformer) {
            case Accordion:
                setPagerTransformer(new AccordionTransformer());
                break;
            default:
                setPagerTransformer(null);
                break;
        }
    }

    public void setPagerTransformer(BaseTransformer transformer) {
        // true makes the pager draw its pages in reverse order; a null transformer clears any
        // effect.
        mViewPager.setPageTransformer(true, transformer);
    }

    public void setCustomAnimation(BaseAnimationInterface animation) {
        mCustomAnimation = animation;
    }

    /** The auto-cycle period in ms; a running cycle restarts with it. */
    public void setDuration(long duration) {
        // A zero or negative duration is ignored and the previous period kept.
        if (duration > 0) {
            mDuration = duration;
            if (mAutoCycle) {
                // Without removing the pending run and clearing the flag, postCycle would see a
                // post already pending and keep the old delay.
                mHandler.removeCallbacks(mCycleRunnable);
                mCyclePosted = false;
                postCycle();
            }
        }
    }

    public void startAutoCycle() {
        mAutoCycle = true;
        // Nothing is posted while detached; onAttachedToWindow starts the cycle later.
        postCycle();
    }

    public void stopAutoCycle() {
        mAutoCycle = false;
        mHandler.removeCallbacks(mCycleRunnable);
        mCyclePosted = false;
    }

    public void setCustomIndicator(PagerIndicator indicator) {
        mIndicator = indicator;
        if (mIndicator != null) {
            // The indicator binds to the internal pager and so observes its adapter.
            mIndicator.setViewPager(mViewPager);
        }
    }

    public void addSlider(BaseSliderView slider) {
        mAdapter.add(slider);
        // Starts the cycle if no run is pending, for example when the first slide arrives after
        // attach.
        postCycle();
    }

    public void removeAllSliders() {
        mAdapter.removeAll();
        // Reset so the next onPageSelected does not look up a stale index in the emptied adapter.
        mCurrentPosition = 0;
    }

    public int getCurrentPosition() {
        return mViewPager.getCurrentItem();
    }

    public int getSliderCount() {
        return mAdapter.getCount();
    }

    private void postCycle() {
        // All three checks are needed: cycling on, no run already queued, and a window to run in.
        if (mAutoCycle && !mCyclePosted && isAttachedToWindow()) {
            mCyclePosted = true;
            mHandler.postDelayed(mCycleRunnable, mDuration);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        postCycle();
    }

    @Override
    protected void onDetachedFromWindow() {
        // Cancelled before super so that no pending run fires on a detached view.
        mHandler.removeCallbacks(mCycleRunnable);
        mCyclePosted = false;
        super.onDetachedFromWindow();
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A drag pauses the cycle; it goes on when the finger is lifted.
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mHandler.removeCallbacks(mCycleRunnable);
                mCyclePosted = false;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                postCycle();
                break;
        }
        // The cycle is only paused or resumed here; whether to intercept is left to
        // RelativeLayout.
        return super.onInterceptTouchEvent(ev);
    }

    /** The slides of the pager; each slide's view is built when its page is first shown. */
    private static class SliderAdapter extends PagerAdapter {
        /**
         * Parallel to mSliders: the same index holds that slide's built view, or null while its
         * page is not instantiated.
         */
        private final List<BaseSliderView> mSliders = new ArrayList<>();
        private final List<View> mViews = new ArrayList<>();

        void add(BaseSliderView slider) {
            mSliders.add(slider);
            // The null placeholder keeps both lists the same length so indices line up.
            mViews.add(null);
            notifyDataSetChanged();
        }

        void removeAll() {
            mSliders.clear();
            mViews.clear();
            notifyDataSetChanged();
        }

        View getViewAt(int position) {
            return position >= 0 && position < mViews.size() ? mViews.get(position) : null;
        }

        @Override
        public int getCount() {
            return mSliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The slide's getView is called each time its page is instantiated.
            View view = mSliders.get(position).getView();
            mViews.set(position, view);
            container.addView(view);
            return view;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // Only clears the slot if it still holds this view, so a late destroy after removeAll
            // or re-adding leaves a newer view alone.
            if (position < mViews.size() && mViews.get(position) == object) {
                mViews.set(position, null);
            }
        }

        @Override
        public int getItemPosition(Object object) {
            // Slides are replaced wholesale, so every page is rebuilt after a change.
            return POSITION_NONE;
        }
    }
}
