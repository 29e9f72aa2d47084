package com.ixsano.android.bitfinder.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.os.Build;
import android.os.Handler;

import com.ixsano.android.bitfinder.BitFinderApplication;

import java.util.concurrent.atomic.AtomicInteger;

public class BleScannerAbstract implements BluetoothAdapter.LeScanCallback, Runnable {
    /**
     * Milliseconds between checks. A scan with no result for this long is stopped and restarted.
     */
    public static final int SCAN_RESTART_DELAY = 9000;

    /**
     * Shared by every scanner instance, counting the scans started and not yet stopped.
     */
    private static AtomicInteger activeScans = new AtomicInteger(0);
    private static Handler scanHandler = new Handler();
    protected long lastCallBack = 0;
    /**
     * Whether this instance's scan started and has not been stopped since.
     */
    private boolean scanning = false;

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        FitbitDevice.isThisAFitbit(device);
    }

    @Override
    public void run() {
        // If no scan result arrived within the restart delay, restart the scan
        try {
            // Example: with the last result at t, a restart happens only once now is at least t +
            // 9000. A lastCallBack of 0 always qualifies.
            if (scanning && (System.currentTimeMillis() >= (lastCallBack + SCAN_RESTART_DELAY)) && BluetoothUtils.isBluetoothEnabled()) {
                BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                try {
                    bluetoothAdapter.stopLeScan(this);
                    bluetoothAdapter.startLeScan(this);
                } catch (SecurityException e) {
                    BitFinderApplication.log(e.toString());
                    return;
                } catch (IllegalStateException | NullPointerException e) {
                    // Above KitKat these are reported; up to it they are only logged. Either way
                    // the loop stops re-posting.
                    if (Build.VERSION.SDK_INT > Build.VERSION_CODES.KITKAT) {
                        BitFinderApplication.report(e);
                    } else {
                        BitFinderApplication.log(e.toString());
                    }
                    return;
                }
            }
            // Requeue this task while this scan is active, replacing a copy of it still queued
            if (scanning && (activeScans.get() > 0)) {
                scanHandler.removeCallbacks(this);
                scanHandler.postDelayed(this, SCAN_RESTART_DELAY);
            }
        } catch (Exception e) {
            BitFinderApplication.report(e);
        }
    }

    public boolean startScan(Context context) {
        // Reset so the first check restarts the scan unless a subclass has recorded a result by
        // then.
        lastCallBack = 0;
        if (Utils.checkPermissions(context) && BluetoothUtils.isBluetoothEnabled() && BluetoothAdapter.getDefaultAdapter().startLeScan(this)) {
            activeScans.getAndIncrement();
            scanning = true;
            scanHandler.postDelayed(this, SCAN_RESTART_DELAY);
            return true;
        } else {
            return false;
        }
    }

    /**
     * The delayed task is not removed. It runs once more, and neither restarts the scan nor
     * re-posts. A scanner whose scan never started leaves the shared count as it is.
     */
    public boolean stopScan(Context context) {
        if (Utils.checkPermissions(context) && BluetoothUtils.isBluetoothEnabled()) {
            BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
            bluetoothAdapter.stopLeScan(this);
            if (scanning) {
                activeScans.getAndDecrement();
            }
            scanning = false;
            return true;
        }
        return false;
    }
}
