/*
 * Stand-in for Google Maps' Marker: showInfoWindow logs the title and snippet it would show.
 */
package com.google.android.gms.maps.model;

import android.util.Log;

public final class Marker {
    private final String title;
    private final String snippet;

    public Marker(String title, String snippet) {
        this.title = title;
        this.snippet = snippet;
    }

    public void showInfoWindow() {
        Log.i("GoogleMap", "info window: " + title + " / " + snippet);
    }
}
