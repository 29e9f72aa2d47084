package com.ixsano.android.bitfinder.utils;

import android.bluetooth.BluetoothDevice;

import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * A Fitbit wearable, told apart from other Bluetooth LE devices by the model name it advertises.
 */
public class FitbitDevice extends BluetoothLeDevice {

    /**
     * Built once by init(), before any device is checked.
     */
    private static Set<String> fitbitModels;

    /**
     * A paired device: no reading yet, so RSSI 0 and timestamp 0.
     */
    public FitbitDevice(BluetoothDevice device) {
        super(device, 0, null, 0);
    }

    public FitbitDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        super(device, rssi, scanRecord, timestamp);
    }

    public static synchronized void init() {
        if (fitbitModels == null) {
            fitbitModels = new HashSet<String>(Arrays.asList(
                    "Ace", "Alta", "Alta HR", "Blaze", "Charge", "Charge 2", "Charge 3", "Charge HR",
                    "Flex", "Flex 2", "Inspire", "Inspire HR", "Ionic", "One", "Surge", "Versa",
                    "Versa Lite", "Zip"));
        }
    }

    public static boolean isThisAFitbit(BluetoothDevice device) {
        return fitbitModels.contains(device.getName());
    }

    public static boolean isThisANamedBluetoothDevice(BluetoothDevice device) {
        String name = device.getName();
        return name != null && !name.isEmpty();
    }

    /**
     * Log-distance path loss with exponent 2: the power at 1 m is taken as 41 dB below the
     * advertised TX power, and every 20 dB weaker RSSI multiplies the distance by 10.
     */
    public static float calculateDistance(int txPower, double rssi) {
        double rssiAtOneMetre = txPower - 41;
        return (float) Math.pow(10d, (rssiAtOneMetre - rssi) / (10 * 2));
    }
}
