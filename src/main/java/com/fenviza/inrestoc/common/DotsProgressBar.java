/*
 * Draws the dots centred in the view and, while the view is attached and shown, re-posts one
 * runnable every STEP_DELAY milliseconds that moves the lit dot and redraws. Attach, detach and
 * visibility callbacks all go through updateRunning, which starts or stops that loop.
 */
package com.fenviza.inrestoc.common;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one of which is lit at a time; the lit dot moves along the row while the view is
 * shown, as a busy indicator.
 */
public class DotsProgressBar extends View {

    /**
     * Milliseconds between two moves of the lit dot.
     */
    private static final long STEP_DELAY = 300;
    private static final int DIM_COLOR = 0xFFBDBDBD;
    private static final int LIT_COLOR = 0xFF616161;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Kept at one or more, so the modulo in mStep never divides by zero.
     */
    private int mDotsCount = 3;
    private int mLitIndex = 0;
    private float mRadius;
    private boolean mRunning;
    private boolean mAttached;

    private final Runnable mStep = new Runnable() {
        @Override
        public void run() {
            // Ends the chain when the loop was turned off after this run was queued.
            if (!mRunning) {
                return;
            }
            // With three dots the lit index goes 0, 1, 2, 0, and so on.
            mLitIndex = (mLitIndex + 1) % mDotsCount;
            invalidate();
            postDelayed(this, STEP_DELAY);
        }
    };

    public DotsProgressBar(Context context) {
        super(context);
        init();
    }

    public DotsProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public DotsProgressBar(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        // Dot radius of 5 dp in pixels, e.g. 10 px at density 2.
        mRadius = 5 * getResources().getDisplayMetrics().density;
        mPaint.setStyle(Paint.Style.FILL);
    }

    /**
     * Sets how many dots the row has (at least one) and starts again from the first dot.
     */
    public void setDotsCount(int count) {
        mDotsCount = Math.max(1, count);
        mLitIndex = 0;
        requestLayout();
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int gap = (int) (mRadius * 2);
        // Dots are one diameter apart: with radius 10 and three dots the row is 3 × 20 + 2 × 20 =
        // 100 px plus padding, and the height is 20 px plus padding.
        int wanted = (int) (mDotsCount * mRadius * 2 + (mDotsCount - 1) * gap) + getPaddingLeft() + getPaddingRight();
        int wantedHeight = (int) (mRadius * 2) + getPaddingTop() + getPaddingBottom();
        setMeasuredDimension(resolveSize(wanted, widthMeasureSpec), resolveSize(wantedHeight, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float gap = mRadius * 2;
        float rowWidth = mDotsCount * mRadius * 2 + (mDotsCount - 1) * gap;
        // Starts at the first dot's centre so the row stays centred even when the view is wider
        // than it asked for.
        float x = (getWidth() - rowWidth) / 2f + mRadius;
        float y = getHeight() / 2f;
        for (int i = 0; i < mDotsCount; i++) {
            mPaint.setColor(i == mLitIndex ? LIT_COLOR : DIM_COLOR);
            // The lit dot is full size; the others are drawn at three quarters of the radius.
            canvas.drawCircle(x, y, i == mLitIndex ? mRadius : mRadius * 0.75f, mPaint);
            x += mRadius * 2 + gap;
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        mAttached = true;
        updateRunning();
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        mAttached = false;
        updateRunning();
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        updateRunning();
    }

    /**
     * The dots move only while the view is attached and shown.
     */
    private void updateRunning() {
        boolean run = mAttached && isShown();
        // The mRunning check keeps a second runnable from being posted when both attach and
        // visibility callbacks arrive.
        if (run && !mRunning) {
            mRunning = true;
            postDelayed(mStep, STEP_DELAY);
        } else if (!run && mRunning) {
            mRunning = false;
            removeCallbacks(mStep);
        }
    }
}
