/*
 * Shows the preference screen built from the preferences XML and holds the preference key strings
 * that other screens read and write.
 */
package com.ixsano.android.bitfinder.activities;

import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.ixsano.android.bitfinder.R;

/**
 * Settings Activity Class.
 */
public class SettingsActivity extends PreferenceActivity {

    public static final String PREF_NOTIFICATIONS = "pref_notifications";
    /**
     * ToolbarFragment reads and writes this key and treats it as true when it was never saved.
     */
    public static final String PREF_SOUND = "sound";
    public static final String PREF_TRACKING = "pref_tracking";
    public static final String PREF_EXPERIMENTAL_SOUND = "pref_experimental_sound";
    public static final String PREF_LEGACY = "pref_legacy_scan";

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        addPreferencesFromResource(R.xml.preferences);
    }

}
