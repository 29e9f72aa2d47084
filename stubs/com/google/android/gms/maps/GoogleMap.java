/*
 * Stand-in for Google Maps' GoogleMap: it logs the markers, circles and camera moves it would draw
 * under the tag "GoogleMap". Like the real map, a camera move to bounds needs a laid-out view.
 */
package com.google.android.gms.maps;

import android.util.Log;
import android.view.View;

import com.google.android.gms.maps.model.CircleOptions;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {
    private static final String TAG = "GoogleMap";
    private final MapFragment fragment;

    GoogleMap(MapFragment fragment) {
        this.fragment = fragment;
    }

    public Marker addMarker(MarkerOptions options) {
        Log.i(TAG, "marker at " + options.getPosition() + " title=" + options.getTitle()
                + " snippet=" + options.getSnippet());
        return new Marker(options.getTitle(), options.getSnippet());
    }

    public void addCircle(CircleOptions options) {
        Log.i(TAG, "circle at " + options.getCenter() + " radius=" + options.getRadius());
    }

    public void moveCamera(CameraUpdate update) {
        View view = fragment.getView();
        if (view == null || view.getWidth() == 0 || view.getHeight() == 0) {
            throw new IllegalStateException("Map size can't be 0: the map view has not been laid out.");
        }
        Log.i(TAG, "camera over " + update);
    }
}
