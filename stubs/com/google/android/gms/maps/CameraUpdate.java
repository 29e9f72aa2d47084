/*
 * Stand-in for Google Maps' CameraUpdate: the bounds to show and the padding around them.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {
    private final LatLngBounds bounds;
    private final int padding;

    CameraUpdate(LatLngBounds bounds, int padding) {
        this.bounds = bounds;
        this.padding = padding;
    }

    @Override
    public String toString() {
        return bounds + " padding=" + padding;
    }
}
