/*
 * Turns touches on a RecyclerView's rows into item callbacks, with a GestureDetector classifying
 * them. Taps are handled in onInterceptTouchEvent: the detector returns true on a single tap-up,
 * the row under the touch is reported, and the event is consumed. Long presses come from the
 * detector's own callback, which finds the row again from the event coordinates. Each callback
 * passes the row's adapter position.
 */
package com.fenviza.inrestoc.order.controller;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on the rows of a RecyclerView into item callbacks with the row's
 * adapter position. Touches that are not on a row are ignored.
 */
public class RecyclerItemClickListener implements RecyclerView.OnItemTouchListener {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onLongItemClick(View view, int position);
    }

    private final OnItemClickListener mListener;
    private final GestureDetector mGestureDetector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, OnItemClickListener listener) {
        mListener = listener;
        mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                // Returning true here is what makes onTouchEvent report the tap-up to
                // onInterceptTouchEvent.
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View row = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (row != null && mListener != null) {
                    mListener.onLongItemClick(row, recyclerView.getChildAdapterPosition(row));
                }
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView view, MotionEvent e) {
        View row = view.findChildViewUnder(e.getX(), e.getY());
        // The detector is only fed when a row is under the touch and a listener is set, so touches
        // between rows never reach it.
        if (row != null && mListener != null && mGestureDetector.onTouchEvent(e)) {
            mListener.onItemClick(row, view.getChildAdapterPosition(row));
            // Returning true claims the touch stream from the RecyclerView.
            return true;
        }
        return false;
    }

    @Override
    public void onTouchEvent(RecyclerView view, MotionEvent motionEvent) {
    }

    @Override
    public void onRequestDisallowInterceptTouchEvent(boolean disallowIntercept) {
    }
}
