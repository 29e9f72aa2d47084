/*
 * Stand-in for a Google Analytics Tracker: each hit goes to Logcat under the tag "Tracker".
 */
package com.google.android.gms.analytics;

import android.util.Log;

import java.util.Map;

public class Tracker {
    private static final String TAG = "Tracker";
    private final String config;

    Tracker(String config) {
        this.config = config;
    }

    public void send(Map<String, String> hit) {
        Log.i(TAG, config + " " + hit);
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        Log.i(TAG, config + " advertising id collection " + enabled);
    }

    public void enableExceptionReporting(boolean enabled) {
        Log.i(TAG, config + " exception reporting " + enabled);
    }
}
