/*
 * Drives the app end to end on a simulated device instead of asserting anything: it enables
 * Bluetooth LE, registers a Google Play services package, and pairs one Fitbit. It then follows
 * the launcher intent through the splash screen into the next activity and grants the location
 * permission that activity asks for. Next it feeds one scan result to every registered LE callback
 * and prints each device row. It finishes by saving a PNG of the whole screen, which needs the
 * native graphics mode declared on the class to produce real pixels.
 */
package com.ixsano.android.bitfinder;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBluetoothDevice;

/**
 * The start: Robolectric plays the host and the device, and this class does what the host and
 * the user do. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    /**
     * Each step depends on the one before: the permission request only exists once the second
     * activity is set up, and scan callbacks only exist once the permission is granted and the
     * activity has resumed.
     */
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The device: Bluetooth LE on, Google Play services installed, one paired Fitbit.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        BluetoothAdapter radio = BluetoothAdapter.getDefaultAdapter();
        shadowOf(radio).setEnabled(true);
        // The package gets one signature, so package lookups that read signatures find a non-empty
        // array.
        PackageInfo playServices = new PackageInfo();
        playServices.packageName = "com.google.android.gms";
        playServices.signatures = new Signature[] {new Signature("0102")};
        shadowOf(app.getPackageManager()).installPackage(playServices);
        shadowOf(radio).setBondedDevices(Collections.singleton(device("C4:7C:8D:00:00:01", "Charge 2")));

        // The launcher starts the manifest's launcher activity, which hands over to the next.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher activity's class is read from the launch intent's component rather than
        // named here, so whichever activity the manifest marks as launcher is the one built.
        Activity splash = Robolectric.buildActivity(
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class), launch).setup().get();
        // This is the intent the splash activity started during setup; if it started none, this is
        // null and the next line throws.
        Intent next = shadowOf(splash).getNextStartedActivity();
        System.out.println(splash.getLocalClassName() + " -> " + next.getComponent().getShortClassName());
        // The controller is kept, not just the activity, because the permission step below needs
        // to pause and resume this same instance.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        Activity main = controller.get();

        // The prompt covers the screen; the user grants the location permission there.
        ShadowActivity.PermissionsRequest request = shadowOf(main).getLastRequestedPermission();
        // Pausing first mirrors the system prompt covering the activity, so the result arrives
        // while it is paused, as on a device.
        controller.pause();
        shadowOf(app).grantPermissions(request.requestedPermissions);
        // A new int array is all zeros, and zero is PackageManager.PERMISSION_GRANTED, so every
        // requested permission is reported as granted.
        int[] granted = new int[request.requestedPermissions.length];
        main.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, granted);
        // Resuming after the grant is the point at which the activity can start scanning with the
        // permission in place.
        controller.resume();

        // The radio reports one Fitbit nearby.
        for (BluetoothAdapter.LeScanCallback callback : shadowOf(radio).getLeScanCallbacks()) {
            // The callback list is walked so the result reaches whatever callbacks the activity
            // registered; with none registered nothing is delivered and the list stays empty. The
            // -67 is the RSSI in dBm.
            callback.onLeScan(device("E2:9A:4B:00:00:02", "Versa"), -67, new byte[] {2, 0x0A, (byte) 0xF4, 0});
        }
        // Scan results may post work to the main thread; idling runs it so the list rows exist
        // before they are read.
        shadowOf(Looper.getMainLooper()).idle();

        ListView list = main.findViewById(android.R.id.list);
        // Starting at the header count skips header views, so only device rows are printed.
        for (int i = list.getHeaderViewsCount(); i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            System.out.println(text(row, R.id.device_name) + " | " + text(row, R.id.device_address) + " | "
                    + text(row, R.id.device_rssi) + " | " + text(row, R.id.device_last_update));
        }

        View screen = main.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size; a view that has not been laid out would
        // have zero width or height, and createBitmap rejects that.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        File png = new File("target/screens/main.png");
        // mkdirs creates target/screens if it is missing, otherwise the stream below would fail to
        // open.
        png.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 is ignored by the encoder.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to " + png);
    }

    /**
     * Builds a device at the given address through Robolectric's shadow and sets the name that the
     * app's list and filters read.
     */
    private static BluetoothDevice device(String address, String name) {
        BluetoothDevice device = ShadowBluetoothDevice.newInstance(address);
        shadowOf(device).setName(name);
        return device;
    }

    /**
     * Assumes the id exists in the row and is a TextView; otherwise this throws a
     * NullPointerException or ClassCastException.
     */
    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
