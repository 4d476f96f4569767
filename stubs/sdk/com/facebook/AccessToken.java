// Stand-in for the Facebook Android SDK's AccessToken: the token of the Facebook account signed in on
// this device, and the process-wide "current" token that sign-in sets and log-out clears.
package com.facebook;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public final class AccessToken {

    private static AccessToken sCurrentAccessToken;

    private final String mToken;
    private final Set<String> mPermissions;

    public AccessToken(String token, Set<String> permissions) {
        mToken = token;
        mPermissions = Collections.unmodifiableSet(new LinkedHashSet<String>(permissions));
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrentAccessToken;
    }

    /** Sign-in sets the token here; log-out passes null. */
    public static synchronized void setCurrentAccessToken(AccessToken accessToken) {
        sCurrentAccessToken = accessToken;
    }

    public String getToken() {
        return mToken;
    }

    /** The read permissions granted with this token. */
    public Set<String> getPermissions() {
        return mPermissions;
    }
}
