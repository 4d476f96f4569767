// Stand-in for Google Maps' MapsInitializer: readies the maps classes for use before a map exists;
// it records that the maps library was initialised for the application.
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    private static Context sApplicationContext;

    private MapsInitializer() {
    }

    public static synchronized void initialize(Context context) {
        sApplicationContext = context.getApplicationContext() != null ? context.getApplicationContext() : context;
    }

    /** Read-back for tests: whether initialize() has run. */
    public static synchronized boolean isInitialized() {
        return sApplicationContext != null;
    }
}
