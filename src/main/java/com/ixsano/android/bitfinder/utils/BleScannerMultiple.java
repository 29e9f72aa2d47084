/*
 * Passes every scan result to the wrapped callback after the base handling. It stamps lastCallBack
 * first, so the base class's restart check sees the scan as alive. A SecurityException during this
 * is logged, not thrown.
 */
package com.ixsano.android.bitfinder.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ixsano.android.bitfinder.BitFinderApplication;

public class BleScannerMultiple extends BleScannerAbstract {
    private final BluetoothAdapter.LeScanCallback delegate;

    public BleScannerMultiple(BluetoothAdapter.LeScanCallback delegate) {
        this.delegate = delegate;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        try {
            super.onLeScan(device, rssi, scanRecord);
            lastCallBack = System.currentTimeMillis();
            delegate.onLeScan(device, rssi, scanRecord);
        } catch (SecurityException e) { BitFinderApplication.log(e.getMessage()); }
    }
}
