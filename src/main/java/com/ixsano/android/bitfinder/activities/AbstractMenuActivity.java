package com.ixsano.android.bitfinder.activities;

import android.app.Activity;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;

import com.ixsano.android.bitfinder.R;

/**
 * Shows the main options menu. Activities with another base class hand their item selections to
 * the static onOptionsItemSelected.
 */
public abstract class AbstractMenuActivity extends Activity {

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return onOptionsItemSelected(this, item);
    }

    /**
     * Handles the settings item; returns false for every other item.
     */
    public static boolean onOptionsItemSelected(Activity activity, MenuItem item) {
        if (item.getItemId() == R.id.action_settings) {
            activity.startActivity(new Intent(activity, SettingsActivity.class));
            return true;
        }
        return false;
    }
}
