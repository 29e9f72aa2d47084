/*
 * Checks and changes the default Bluetooth adapter's state for one activity. It tells whether LE
 * is supported and whether the adapter is on, asks the user to turn it on, turns it off, lists
 * bonded devices with a known Fitbit model name, and removes a bond. Each method that fetches the
 * default adapter treats a device without one as unsupported, off or having no bonded devices.
 */
package com.ixsano.android.bitfinder.utils;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.ixsano.android.bitfinder.BitFinderApplication;

import java.util.ArrayList;
import java.util.List;

public class BluetoothUtils {

    /**
     * MainActivity.onActivityResult waits for this request code.
     */
    public static final int REQUEST_ENABLE_BLUETOOTH = 2001;

    /**
     * Supplies the package manager and receives the enable request's answer.
     */
    private final Activity activity;

    public BluetoothUtils(Activity activity) {
        this.activity = activity;
    }

    public boolean isBluetoothLeSupported() {
        // Both an adapter and the LE system feature are needed, so a device with classic Bluetooth
        // only returns false.
        return BluetoothAdapter.getDefaultAdapter() != null
                && activity.getPackageManager().hasSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE);
    }

    public boolean isBluetoothOn() {
        return isBluetoothEnabled();
    }

    /**
     * Asks the user; the answer arrives in the activity's onActivityResult.
     */
    public void enableBluetoothIfNeeded() {
        if (!isBluetoothEnabled()) {
            // When the adapter is already on, nothing is started and no result arrives.
            activity.startActivityForResult(new Intent(BluetoothAdapter.ACTION_REQUEST_ENABLE), REQUEST_ENABLE_BLUETOOTH);
        }
    }

    public void disableBluetoothIfNeeded() {
        if (isBluetoothEnabled()) {
            // Turns the radio off directly, without asking the user.
            BluetoothAdapter.getDefaultAdapter().disable();
        }
    }

    public static boolean isBluetoothEnabled() {
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        return adapter != null && adapter.isEnabled();
    }

    public static List<BluetoothDevice> listOfPairedFitbits() {
        List<BluetoothDevice> fitbits = new ArrayList<BluetoothDevice>();
        BluetoothAdapter adapter = BluetoothAdapter.getDefaultAdapter();
        if (adapter != null) {
            for (BluetoothDevice device : adapter.getBondedDevices()) {
                // isThisAFitbit looks the name up in the set built by FitbitDevice.init, so init
                // must have run before this is called.
                if (FitbitDevice.isThisAFitbit(device)) {
                    fitbits.add(device);
                }
            }
        }
        return fitbits;
    }

    /**
     * removeBond is hidden from apps, so it is reached by reflection.
     */
    public static boolean unpairDevice(BluetoothDevice device) {
        try {
            // Any failure is reported and returns false, including a missing method or a failed
            // call. A null result fails the unboxing and lands in the same catch.
            return (Boolean) device.getClass().getMethod("removeBond").invoke(device);
        } catch (Exception e) {
            BitFinderApplication.report(e);
            return false;
        }
    }
}
