/*
 * Gives any thread one way to queue a runnable on the main looper.
 */
package com.fenviza.inrestoc.common;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs work on the main (UI) thread.
 */
public class MainQueue {

    private static Handler sHandler;

    /**
     * Synchronized so concurrent first calls still create a single handler.
     */
    private static synchronized Handler getHandler() {
        if (sHandler == null) {
            sHandler = new Handler(Looper.getMainLooper());
        }
        return sHandler;
    }

    public static void post(Runnable runnable) {
        getHandler().post(runnable);
    }
}
