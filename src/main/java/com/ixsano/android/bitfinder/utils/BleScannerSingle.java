/*
 * Forwards to the wrapped callback only results whose device address equals the given address.
 * Only those results update lastCallBack. If the chosen device goes unseen for the restart delay,
 * the base class restarts the scan even while other devices keep reporting. A device with a null
 * address is skipped.
 */
package com.ixsano.android.bitfinder.utils;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ixsano.android.bitfinder.BitFinderApplication;

public class BleScannerSingle extends BleScannerAbstract {
    private final String address;
    private final BluetoothAdapter.LeScanCallback delegate;

    public BleScannerSingle(String address, BluetoothAdapter.LeScanCallback delegate) {
        this.address = address;
        this.delegate = delegate;
    }

    @Override
    public void onLeScan(final BluetoothDevice device, final int rssi, final byte[] scanRecord) {
        try {
            String deviceAddress = device.getAddress();
            if ((null != deviceAddress) && deviceAddress.equals(address)) {
                super.onLeScan(device, rssi, scanRecord);
                lastCallBack = System.currentTimeMillis();
                delegate.onLeScan(device, rssi, scanRecord);
            }
        } catch (SecurityException e) { BitFinderApplication.log(e.getMessage()); }
    }
}
