package com.ixsano.android.bitfinder.utils;

import android.content.Context;

import com.ixsano.android.bitfinder.R;

import java.text.DateFormat;
import java.util.Date;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * Local date and time texts, in the default locale's short style.
 */
public class TimeFormatter {

    public static String formatTime(long time) {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date(time));
    }

    public static String formatDate(long time) {
        return DateFormat.getDateInstance(DateFormat.SHORT).format(new Date(time));
    }

    /**
     * A timestamp of 0 means the device has not been seen since the list was built.
     */
    public static String formatLastSeen(Context context, BluetoothLeDevice device) {
        if (device.getTimestamp() == 0) {
            return context.getString(R.string.not_seen_yet);
        }
        return context.getString(R.string.last_seen, formatTime(device.getTimestamp()));
    }
}
