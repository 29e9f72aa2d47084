/*
 * Static helpers with no state beyond two constants. The coarse-location check guards both the
 * permission request and getLastKnownLocation, which returns null without that permission. The
 * request asks for coarse and fine location together, but the check tests coarse alone. The toast
 * helpers resize the message text when the toast has a view.
 */
package com.ixsano.android.bitfinder.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.TypedValue;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.ads.AdRequest;
import com.ixsano.android.bitfinder.BitFinderApplication;

public class Utils {

    /**
     * Attached to the permission request; onRequestPermissionsResult below does not compare it.
     */
    private static final int REQUEST_CODE_LOCATION_PERMISSION = 4040;

    /**
     * Bluetooth LE scans return results only with a location permission.
     */
    private static final String[] LOCATION_PERMISSIONS = {
            Manifest.permission.ACCESS_COARSE_LOCATION,
            Manifest.permission.ACCESS_FINE_LOCATION};

    public static boolean isUiThread() {
        return Looper.myLooper() == Looper.getMainLooper();
    }

    public static boolean checkPermissions(Context context) {
        return ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION)
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * The answer arrives in the activity's onRequestPermissionsResult.
     */
    public static void requestPermissions(Activity activity) {
        if (!checkPermissions(activity)) {
            ActivityCompat.requestPermissions(activity, LOCATION_PERMISSIONS, REQUEST_CODE_LOCATION_PERMISSION);
        }
    }

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // The loop is bounded by both arrays. An interrupted request delivers empty arrays, and
        // then nothing is logged.
        for (int i = 0; i < permissions.length && i < grantResults.length; i++) {
            BitFinderApplication.log("Permission " + permissions[i]
                    + (grantResults[i] == PackageManager.PERMISSION_GRANTED ? " granted" : " denied"));
        }
    }

    /**
     * The newest last-known fix among the enabled providers, or null.
     */
    public static Location getLastKnownLocation(Context context) {
        if (!checkPermissions(context)) {
            return null;
        }
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        Location newest = null;
        // getProviders(true) lists enabled providers only, and each one's cached location is
        // compared by time. For example, GPS at time 1000 and network at time 2000 gives the
        // network location. With no enabled provider or no cached location, the result is null.
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                newest = location;
            }
        }
        return newest;
    }

    /**
     * The context is unused and the builder gets no options.
     */
    public static AdRequest buildAdRequest(Context context) {
        return new AdRequest.Builder().build();
    }

    public static Toast makeToast(Context context, String text, int duration, int textSizeSp) {
        Toast toast = Toast.makeText(context, text, duration);
        View view = toast.getView();
        // getView can return null on newer Android versions; then the toast keeps its default text
        // size.
        if (view != null) {
            // The size is set in scaled pixels, so it follows the user's font scale.
            TextView message = view.findViewById(android.R.id.message);
            message.setTextSize(TypedValue.COMPLEX_UNIT_SP, textSizeSp);
        }
        return toast;
    }

    public static Toast makeToast(Context context, int textId, int duration, int textSizeSp) {
        return makeToast(context, context.getString(textId), duration, textSizeSp);
    }
}
