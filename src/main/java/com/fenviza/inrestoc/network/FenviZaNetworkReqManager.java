package com.fenviza.inrestoc.network;

import android.content.Context;

import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

/**
 * Holds the app's single Volley request queue.
 */
public class FenviZaNetworkReqManager {

    private static FenviZaNetworkReqManager sInstance;
    private final RequestQueue mRequestQueue;

    private FenviZaNetworkReqManager(Context context) {
        // The application context keeps the queue from holding on to an activity.
        mRequestQueue = Volley.newRequestQueue(context.getApplicationContext());
    }

    public static synchronized FenviZaNetworkReqManager getInstance(Context context) {
        if (sInstance == null) {
            sInstance = new FenviZaNetworkReqManager(context);
        }
        return sInstance;
    }

    public void sendRequest(Request<?> request) {
        mRequestQueue.add(request);
    }
}
