// Stand-in for RapidFloatingActionButton's RapidFloatingActionLayout: a FrameLayout around the screen
// content and the floating button. Expanding lays a dimmed sheet over the content with the button's
// menu (the content view) just above the button; a tap on the sheet, or collapsing, takes it away.
package com.wangjie.rapidfloatingactionbutton;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class RapidFloatingActionLayout extends FrameLayout {

    private RapidFloatingActionButton mButton;
    private View mContent;
    private FrameLayout mSheet;
    private boolean mExpanded;

    public RapidFloatingActionLayout(Context context) {
        super(context);
    }

    public RapidFloatingActionLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public RapidFloatingActionLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /** Called by RapidFloatingActionHelper.build(): the button that opens the menu and the menu itself. */
    void setUp(RapidFloatingActionButton button, View content) {
        collapseContent();
        mButton = button;
        mContent = content;
    }

    public boolean isExpanded() {
        return mExpanded;
    }

    public void toggleContent() {
        if (mExpanded) {
            collapseContent();
        } else {
            expandContent();
        }
    }

    public void expandContent() {
        if (mExpanded || mContent == null) {
            return;
        }
        if (mContent.getParent() instanceof ViewGroup) {
            ((ViewGroup) mContent.getParent()).removeView(mContent);
        }
        mSheet = new FrameLayout(getContext());
        mSheet.setBackgroundColor(0x99000000);
        mSheet.setClickable(true);
        mSheet.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                collapseContent();
            }
        });
        LayoutParams contentParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.RIGHT);
        if (mButton != null) {
            // The menu sits right above the button, lined up with its right edge.
            int[] layoutAt = new int[2];
            int[] buttonAt = new int[2];
            getLocationInWindow(layoutAt);
            mButton.getLocationInWindow(buttonAt);
            contentParams.bottomMargin = Math.max(0, layoutAt[1] + getHeight() - buttonAt[1]);
            contentParams.rightMargin = Math.max(0, layoutAt[0] + getWidth() - buttonAt[0] - mButton.getWidth());
        }
        mSheet.addView(mContent, contentParams);
        // The sheet goes under the button when the button is a child here, so the button stays tappable.
        int buttonIndex = mButton != null ? indexOfChild(mButton) : -1;
        addView(mSheet, buttonIndex >= 0 ? buttonIndex : getChildCount(),
                new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mExpanded = true;
        if (mButton != null) {
            mButton.showExpanded(true);
        }
    }

    public void collapseContent() {
        if (!mExpanded) {
            return;
        }
        mSheet.removeView(mContent);
        removeView(mSheet);
        mSheet = null;
        mExpanded = false;
        if (mButton != null) {
            mButton.showExpanded(false);
        }
    }
}
