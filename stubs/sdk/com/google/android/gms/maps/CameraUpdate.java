// Stand-in for Google Maps' CameraUpdate: a move of the map camera, applied to the camera position
// the map has when it is moved or animated.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class CameraUpdate {

    private final CameraPosition mPosition;
    private final LatLng mTarget;
    private final Float mZoom;

    CameraUpdate(CameraPosition position, LatLng target, Float zoom) {
        mPosition = position;
        mTarget = target;
        mZoom = zoom;
    }

    CameraPosition applyTo(CameraPosition current) {
        if (mPosition != null) {
            return mPosition;
        }
        LatLng target = mTarget != null ? mTarget : current.target;
        float zoom = mZoom != null ? mZoom : current.zoom;
        return new CameraPosition(target, zoom, current.tilt, current.bearing);
    }
}
