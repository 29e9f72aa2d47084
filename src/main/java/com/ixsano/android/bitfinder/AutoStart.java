/*
 * Reacts to any broadcast it is given, ignoring the intent's action, by starting ScanService as a
 * foreground service and logging an auto_start analytics event.
 */
package com.ixsano.android.bitfinder;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.util.Log;

public class AutoStart extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent arg1) {
        Log.i("AutoStart", "onReceive");

        Intent intent = new Intent(context, ScanService.class);
        ContextCompat.startForegroundService(context, intent);
        // Depends on the static Firebase instance that BitFinderApplication.onCreate sets, which
        // the platform runs before any receiver.
        BitFinderApplication.logEvent("auto_start", new Bundle());
    }
}
