/*
 * Stand-in for the XDK location-data SDK: init only logs that it started. No data is collected or
 * sent.
 */
package io.mysdk.locs;

import android.content.Context;
import android.util.Log;

public class XDK {
    private XDK() {
    }

    public static void init(Context context) {
        Log.i("XDK", "started for " + context.getPackageName());
    }
}
