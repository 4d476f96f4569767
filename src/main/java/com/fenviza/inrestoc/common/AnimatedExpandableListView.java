package com.fenviza.inrestoc.common;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseExpandableListAdapter;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.LinearLayout;

/**
 * ExpandableListView whose groups can open and close with a height animation.
 * While a group animates, its adapter shows a single row that holds all the group's real child
 * rows and grows (or shrinks) from 0 to their full height (or back). When the animation ends the
 * group shows its real rows again (expand) or is collapsed (collapse).
 */
public class AnimatedExpandableListView extends ExpandableListView {

    private static final long ANIMATION_DURATION = 250;

    private AnimatedExpandableListAdapter mAnimatedAdapter;

    public AnimatedExpandableListView(Context context) {
        super(context);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AnimatedExpandableListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    @Override
    public void setAdapter(ExpandableListAdapter adapter) {
        super.setAdapter(adapter);
        if (adapter instanceof AnimatedExpandableListAdapter) {
            mAnimatedAdapter = (AnimatedExpandableListAdapter) adapter;
            mAnimatedAdapter.mListView = this;
        } else {
            mAnimatedAdapter = null;
        }
    }

    /**
     * Expands the group, animating its child rows open when they would be on screen.
     *
     * @return true if the group was expanded, false if it was already expanded or is animating.
     */
    public boolean expandGroupWithAnimation(int groupPos) {
        if (mAnimatedAdapter == null || !canAnimate(groupPos)) {
            return expandGroup(groupPos);
        }
        if (mAnimatedAdapter.isAnimating(groupPos) || isGroupExpanded(groupPos)) {
            return false;
        }
        mAnimatedAdapter.startAnimation(groupPos, true);
        dropAnimationIfNotShown(groupPos);
        return expandGroup(groupPos);
    }

    /**
     * Collapses the group, animating its child rows closed when they are on screen.
     *
     * @return true if the group was or will be collapsed, false if it was not expanded or is
     * animating.
     */
    public boolean collapseGroupWithAnimation(int groupPos) {
        if (!isGroupExpanded(groupPos)) {
            return false;
        }
        if (mAnimatedAdapter == null || !canAnimate(groupPos)
                || getFlatListPosition(getPackedPositionForGroup(groupPos)) + 1 > getLastVisiblePosition()) {
            return collapseGroup(groupPos);
        }
        if (mAnimatedAdapter.isAnimating(groupPos)) {
            return false;
        }
        mAnimatedAdapter.startAnimation(groupPos, false);
        mAnimatedAdapter.notifyDataSetChanged();
        dropAnimationIfNotShown(groupPos);
        return true;
    }

    /**
     * If the group's animated row has not been drawn by the time the animation would have ended
     * (e.g. it is scrolled out of sight), the group is opened or closed without animation.
     */
    private void dropAnimationIfNotShown(final int groupPos) {
        final AnimatedExpandableListAdapter adapter = mAnimatedAdapter;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                adapter.dropAnimationIfNotStarted(groupPos);
            }
        }, ANIMATION_DURATION);
    }

    /**
     * A group animates only when animations are on, it has children, the list has been laid out,
     * and its header row is on screen.
     */
    private boolean canAnimate(int groupPos) {
        // With animations switched off on the device (animator duration scale 0) groups open and
        // close at once.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !ValueAnimator.areAnimatorsEnabled()) {
            return false;
        }
        if (getWidth() == 0 || getChildCount() == 0) {
            return false;
        }
        if (mAnimatedAdapter.getRealChildrenCount(groupPos) == 0) {
            return false;
        }
        int groupFlatPos = getFlatListPosition(getPackedPositionForGroup(groupPos));
        return groupFlatPos >= getFirstVisiblePosition() && groupFlatPos <= getLastVisiblePosition();
    }

    /**
     * While a group animates its only row stands for all its children, so taps on it are ignored.
     */
    @Override
    public boolean performItemClick(View v, int position, long id) {
        long packed = getExpandableListPosition(position);
        if (mAnimatedAdapter != null && getPackedPositionType(packed) == PACKED_POSITION_TYPE_CHILD
                && mAnimatedAdapter.isAnimating(getPackedPositionGroup(packed))) {
            return false;
        }
        return super.performItemClick(v, position, id);
    }

    private void finishCollapse(int groupPos) {
        collapseGroup(groupPos);
    }

    /**
     * Base adapter for AnimatedExpandableListView. Subclasses give their child rows through
     * getRealChildView and getRealChildrenCount instead of getChildView and getChildrenCount.
     */
    public static abstract class AnimatedExpandableListAdapter extends BaseExpandableListAdapter {

        private static final int TYPE_REAL = 0;
        private static final int TYPE_ANIMATION = 1;

        private final SparseArray<GroupAnimation> mAnimations = new SparseArray<>();
        private AnimatedExpandableListView mListView;

        public abstract View getRealChildView(int groupPosition, int childPosition, boolean isLastChild,
                                              View convertView, ViewGroup parent);

        public abstract int getRealChildrenCount(int groupPosition);

        /**
         * Ends the expand animation of a group once it has run to its end, so the group shows its
         * real child rows again. Calls while the animation still runs, or for a group that does not
         * animate, change nothing.
         */
        public void notifyGroupExpanded(int groupPosition) {
            GroupAnimation animation = mAnimations.get(groupPosition);
            if (animation != null && animation.expanding && animation.finished) {
                mAnimations.remove(groupPosition);
                notifyDataSetChanged();
            }
        }

        /**
         * Ends a group's animation whose row was never drawn: the group shows its real rows, or is
         * collapsed when it was closing.
         */
        void dropAnimationIfNotStarted(int groupPosition) {
            GroupAnimation animation = mAnimations.get(groupPosition);
            if (animation == null || animation.animator != null) {
                return;
            }
            mAnimations.remove(groupPosition);
            if (!animation.expanding && mListView != null) {
                mListView.finishCollapse(groupPosition);
            }
            notifyDataSetChanged();
        }

        boolean isAnimating(int groupPosition) {
            return mAnimations.get(groupPosition) != null;
        }

        void startAnimation(int groupPosition, boolean expanding) {
            GroupAnimation animation = new GroupAnimation();
            animation.expanding = expanding;
            mAnimations.put(groupPosition, animation);
        }

        @Override
        public final int getChildrenCount(int groupPosition) {
            if (isAnimating(groupPosition)) {
                return 1;
            }
            return getRealChildrenCount(groupPosition);
        }

        @Override
        public int getChildTypeCount() {
            return 2;
        }

        @Override
        public int getChildType(int groupPosition, int childPosition) {
            return isAnimating(groupPosition) ? TYPE_ANIMATION : TYPE_REAL;
        }

        @Override
        public final View getChildView(int groupPosition, int childPosition, boolean isLastChild,
                                       View convertView, ViewGroup parent) {
            GroupAnimation animation = mAnimations.get(groupPosition);
            if (animation == null) {
                return getRealChildView(groupPosition, childPosition, isLastChild, convertView, parent);
            }
            SlidingRows rows;
            if (convertView instanceof SlidingRows) {
                rows = (SlidingRows) convertView;
                rows.removeAllViews();
            } else {
                rows = new SlidingRows(parent.getContext());
            }
            int count = getRealChildrenCount(groupPosition);
            for (int i = 0; i < count; i++) {
                View child = getRealChildView(groupPosition, i, i == count - 1, null, rows);
                rows.addView(child);
            }
            if (animation.fullHeight < 0) {
                int widthSpec = parent.getWidth() > 0
                        ? View.MeasureSpec.makeMeasureSpec(parent.getWidth(), View.MeasureSpec.EXACTLY)
                        : View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
                animation.fullHeight = rows.measureFullHeight(widthSpec);
                animation.height = animation.expanding ? 0 : animation.fullHeight;
            }
            animation.view = rows;
            rows.shownHeight = animation.height;
            rows.setLayoutParams(new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));
            if (animation.animator == null) {
                runAnimation(groupPosition, animation);
            }
            return rows;
        }

        private void runAnimation(final int groupPosition, final GroupAnimation animation) {
            int from = animation.expanding ? 0 : animation.fullHeight;
            int to = animation.expanding ? animation.fullHeight : 0;
            ValueAnimator animator = ValueAnimator.ofInt(from, to);
            animator.setDuration(ANIMATION_DURATION);
            animator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    animation.height = (Integer) valueAnimator.getAnimatedValue();
                    SlidingRows view = animation.view;
                    if (view != null) {
                        view.shownHeight = animation.height;
                        view.requestLayout();
                    }
                }
            });
            animator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator a) {
                    animation.finished = true;
                    if (animation.expanding) {
                        notifyGroupExpanded(groupPosition);
                    } else {
                        mAnimations.remove(groupPosition);
                        if (mListView != null) {
                            mListView.finishCollapse(groupPosition);
                        }
                        notifyDataSetChanged();
                    }
                }
            });
            animation.animator = animator;
            animator.start();
        }
    }

    /**
     * State of one running group animation.
     */
    private static class GroupAnimation {
        boolean expanding;
        boolean finished;
        int fullHeight = -1;
        int height;
        ValueAnimator animator;
        SlidingRows view;
    }

    /**
     * The single row shown for an animating group: the group's real rows stacked, clipped to the
     * current animated height.
     */
    private static class SlidingRows extends LinearLayout {
        int shownHeight;

        SlidingRows(Context context) {
            super(context);
            setOrientation(VERTICAL);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            // The rows take their full height; this row reports only the animated part of it.
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            setMeasuredDimension(getMeasuredWidth(), shownHeight);
        }

        int measureFullHeight(int widthMeasureSpec) {
            super.onMeasure(widthMeasureSpec, MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
            return getMeasuredHeight();
        }
    }
}
