/*
 * Keeps one lazily built analytics Tracker per Target inside a process-wide singleton. initialize
 * must run exactly once with a Context before any getInstance call. A second initialize, or a
 * getInstance before initialize, throws IllegalStateException. get builds a tracker from
 * R.xml.app_tracker on its first request for a target and caches it in the map, so later calls
 * return that same object.
 */
package com.ixsano.android.bitfinder;

import android.content.Context;

import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.Tracker;

import java.util.HashMap;
import java.util.Map;

/**
 * The application's analytics trackers.
 */
public final class AnalyticsTrackers {

    /**
     * The enumeration of trackers managed by this class.
     */
    public enum Target {
        APP,
    }

    /**
     * Guarded by the class lock through the two synchronized static methods, so concurrent
     * initialize calls cannot both see null.
     */
    private static AnalyticsTrackers instance;

    public static synchronized void initialize(Context context) {
        if (instance != null) {
            throw new IllegalStateException("Extra call to initialize analytics trackers");
        }

        instance = new AnalyticsTrackers(context);
    }

    public static synchronized AnalyticsTrackers getInstance() {
        if (instance == null) {
            throw new IllegalStateException("Call initialize() before getInstance()");
        }

        return instance;
    }

    private final Map<Target, Tracker> trackers = new HashMap<Target, Tracker>();
    private final Context context;


    private AnalyticsTrackers(Context context) {
        // Holds the application context rather than the caller's, so the singleton does not pin an
        // Activity.
        this.context = context.getApplicationContext();
    }

    /**
     * Synchronized so that two threads missing the cache together cannot build two trackers for
     * one target.
     */
    public synchronized Tracker get(Target target) {
        if (!trackers.containsKey(target)) {
            Tracker tracker;
            switch (target) {

                case APP:
                    tracker = GoogleAnalytics.getInstance(context).newTracker(R.xml.app_tracker);
                    trackers.put(target, tracker);
                    break;

                // Only reached by a Target constant that has no case above.
                default:
                    throw new IllegalArgumentException("Unhandled analytics target " + target);
            }
        }

        return trackers.get(target);
    }

}
