/*
 * Stand-in for Fabric: starts the kits it is given by logging them. There is no Fabric server here.
 */
package io.fabric.sdk.android;

import android.content.Context;
import android.util.Log;

public class Fabric {
    private Fabric() {
    }

    public static Fabric with(Context context, Kit... kits) {
        for (Kit kit : kits) {
            Log.i("Fabric", "started " + kit);
        }
        return new Fabric();
    }
}
