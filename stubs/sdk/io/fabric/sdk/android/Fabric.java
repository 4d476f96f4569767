// Stand-in for Fabric's Fabric: starts the crash-reporting kits. Crash reporting has no place here,
// so it is a plain no-op.
package io.fabric.sdk.android;

import android.content.Context;

public final class Fabric {

    private Fabric() {
    }

    public static void with(Context context, Kit... kits) {
        // No-op: nothing is reported anywhere.
    }
}
