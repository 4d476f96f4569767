// Stand-in for Google Maps' MapView: a plain view that holds one GoogleMap. The host forwards its
// lifecycle (onCreate ... onDestroy); getMapAsync hands the map to the callback on the main thread
// once the view has been created, and never after it is destroyed.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

public class MapView extends FrameLayout {

    private final GoogleMap mMap = new GoogleMap();
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private final List<OnMapReadyCallback> mPendingCallbacks = new ArrayList<OnMapReadyCallback>();
    private boolean mCreated;
    private boolean mDestroyed;
    private boolean mResumed;

    public MapView(Context context) {
        super(context);
        init();
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public MapView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setBackgroundColor(Color.rgb(0xE5, 0xE3, 0xDF));
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (callback == null) {
            throw new NullPointerException("callback must not be null");
        }
        if (mDestroyed) {
            return;
        }
        if (mCreated) {
            deliver(callback);
        } else {
            mPendingCallbacks.add(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mDestroyed) {
                    callback.onMapReady(mMap);
                }
            }
        });
    }

    public void onCreate(Bundle savedInstanceState) {
        mCreated = true;
        mDestroyed = false;
        for (OnMapReadyCallback callback : mPendingCallbacks) {
            deliver(callback);
        }
        mPendingCallbacks.clear();
    }

    public void onResume() {
        mResumed = true;
    }

    public void onPause() {
        mResumed = false;
    }

    public void onStop() {
        mResumed = false;
    }

    public void onLowMemory() {
        // The stand-in holds no tiles or caches to give back.
    }

    public void onDestroy() {
        mResumed = false;
        mDestroyed = true;
        mPendingCallbacks.clear();
    }

    /** Read-back for tests: whether the host has resumed the map and not paused it since. */
    public boolean isResumedByHost() {
        return mResumed;
    }
}
