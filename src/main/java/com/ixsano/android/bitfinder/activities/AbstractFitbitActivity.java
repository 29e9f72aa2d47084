/*
 * Base screen for a single Bluetooth LE device passed in the launching intent. onCreate reads the
 * device; the subclass then binds its views and calls postCreate, which builds a scanner for that
 * address. onResume starts the scan and onPause stops it. Each sighting is moved to the UI thread,
 * recorded in the device and the shared statistics, may beep, and is handed to the subclass's
 * onUiUpdateRssi. The tone generator is created at the first beep and released in onDestroy.
 */
package com.ixsano.android.bitfinder.activities;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.media.AudioManager;
import android.media.ToneGenerator;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.widget.TextView;

import butterknife.BindView;

import com.ixsano.android.bitfinder.BitFinderApplication;
import com.ixsano.android.bitfinder.R;
import com.ixsano.android.bitfinder.utils.BleScannerSingle;
import com.ixsano.android.bitfinder.utils.RssiStatistics;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * A screen for the one device in the intent's EXTRA_DEVICE extra. While the screen is in front, a
 * scan for its address feeds every sighting to onUiUpdateRssi, with a beep while sound is on.
 */
public abstract class AbstractFitbitActivity extends AbstractMenuActivity {

    /**
     * Tone length in milliseconds passed to startTone.
     */
    private static final int BEEP_MILLIS = 100;

    @BindView(R.id.deviceName) TextView tvName;
    @BindView(R.id.deviceAddress) TextView tvAddress;
    @BindView(R.id.lastSeen) TextView tvLastSeen;

    protected BluetoothLeDevice leDevice;
    /**
     * Collects every reading since the screen was created; nothing resets it, so readings from
     * before a pause and resume are kept.
     */
    private final RssiStatistics stats = new RssiStatistics();
    private BleScannerSingle scanner;
    private ToneGenerator toneGenerator;

    protected abstract void onUiUpdateRssi(BluetoothLeDevice device, RssiStatistics stats);

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        leDevice = getIntent().getParcelableExtra(BitFinderApplication.EXTRA_DEVICE);
    }

    /**
     * Called by the subclass once its views are bound and leDevice is present.
     */
    protected void postCreate(Bundle savedInstanceState) {
        scanner = new BleScannerSingle(leDevice.getAddress(), new BluetoothAdapter.LeScanCallback() {
            @Override
            public void onLeScan(BluetoothDevice device, final int rssi, byte[] scanRecord) {
                // The scan callback may arrive on another thread, so the device, the statistics
                // and the views are all updated on the UI thread.
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // The timestamp is the wall-clock time when the update runs on the UI
                        // thread.
                        leDevice.updateRssiReading(System.currentTimeMillis(), rssi);
                        stats.add(rssi);
                        beepIfSoundOn();
                        onUiUpdateRssi(leDevice, stats);
                    }
                });
            }
        });
    }

    /**
     * Sound counts as on when it has never been set, as in ToolbarFragment.
     */
    private void beepIfSoundOn() {
        // The preference is read at every sighting, so a change in settings applies from the next
        // beep.
        if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean(SettingsActivity.PREF_SOUND, true)) {
            if (toneGenerator == null) {
                toneGenerator = new ToneGenerator(AudioManager.STREAM_MUSIC, ToneGenerator.MAX_VOLUME);
            }
            toneGenerator.startTone(ToneGenerator.TONE_PROP_BEEP, BEEP_MILLIS);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // scanner stays null until postCreate runs; before that, resuming starts nothing.
        if (scanner != null) {
            scanner.startScan(this);
        }
    }

    @Override
    protected void onPause() {
        if (scanner != null) {
            scanner.stopScan(this);
        }
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        // Null when no beep was ever played.
        if (toneGenerator != null) {
            toneGenerator.release();
        }
        super.onDestroy();
    }
}
