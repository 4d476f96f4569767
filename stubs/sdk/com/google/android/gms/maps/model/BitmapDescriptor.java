// Stand-in for Google Maps' BitmapDescriptor: the image a marker is drawn with.
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    private final Bitmap mBitmap;

    BitmapDescriptor(Bitmap bitmap) {
        mBitmap = bitmap;
    }

    /** Read-back for tests: the image this descriptor stands for. */
    public Bitmap getBitmap() {
        return mBitmap;
    }
}
