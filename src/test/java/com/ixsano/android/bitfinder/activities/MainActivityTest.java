/*
 * Tests the device list screen, MainActivity. Each test sets up the simulated radio, bonded
 * devices, permissions or preferences first, then starts the activity through a helper that idles
 * the main looper before and after setup. Pending work is therefore run before the list is read.
 * The tests cover filtering and highlighting of rows, Bluetooth on, off and unsupported states,
 * the location permission flow, radio state broadcasts, unpairing, and the tap that opens the
 * detail screen with or without an interstitial ad.
 */
package com.ixsano.android.bitfinder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.ixsano.android.bitfinder.AppTest;
import com.ixsano.android.bitfinder.BitFinderApplication;
import com.ixsano.android.bitfinder.R;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** The device list, unpairing and opening a device. */
public class MainActivityTest extends AppTest {

    private final BluetoothDevice paired = device("C4:7C:8D:00:00:01", "Charge 2");
    private final BluetoothDevice scanned = device("E2:9A:4B:00:00:02", "Versa");

    /**
     * The idle before setup runs work queued by earlier test code, and the idle after runs work
     * the activity posts during setup.
     */
    private MainActivity start() {
        idle();
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        idle();
        return controller.get();
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static ListView list(MainActivity main) {
        return main.findViewById(android.R.id.list);
    }

    @Test
    public void listsPairedAndScannedFitbitsAndHighlightsTheTrackedOne() {
        // A non-Fitbit bonded device is added, and later a non-Fitbit sighting; neither must
        // appear, which leaves exactly three child views.
        shadowOf(radioOn()).setBondedDevices(new HashSet<>(Arrays.asList(paired, device("00:11:22:33:44:55", "Speaker"))));
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(BitFinderApplication.EXTRA_DEVICE_ADDRESS, scanned.getAddress()).commit();
        MainActivity main = start();
        sight(scanned, -67, null);
        sight(device("66:77:88:99:AA:BB", "Pixel Buds"), -50, null);

        ListView list = list(main);
        assertEquals(3, list.getChildCount());
        // Child 0 is not a device row: the paired device is at position 1 and the scanned one at
        // 2.
        View pairedRow = list.getChildAt(1);
        View scannedRow = list.getChildAt(2);
        assertEquals("Charge 2", text(pairedRow, R.id.device_name));
        // A paired row shows "Paired" where a scanned row shows its RSSI. It also shows an unpair
        // button and no highlight, since it is not the saved tracked address.
        assertEquals("Paired", text(pairedRow, R.id.device_rssi));
        assertEquals(View.VISIBLE, pairedRow.findViewById(R.id.device_unpair).getVisibility());
        assertEquals(Color.TRANSPARENT, ((ColorDrawable) pairedRow.findViewById(R.id.device_details).getBackground()).getColor());
        assertEquals("E2:9A:4B:00:00:02", text(scannedRow, R.id.device_address));
        assertEquals("-67 db", text(scannedRow, R.id.device_rssi));
        assertTrue(text(scannedRow, R.id.device_last_update).length() > 0);
        assertEquals(View.GONE, scannedRow.findViewById(R.id.device_unpair).getVisibility());
        // The scanned device's address is the one saved as tracked, so its row gets the highlight
        // colour.
        assertEquals(app.getColor(R.color.color_style_highlight),
                ((ColorDrawable) scannedRow.findViewById(R.id.device_details).getBackground()).getColor());
    }

    @Test
    public void bluetoothNotSupportedOffAndOn() {
        // The radio is not switched on here, so the first start reports Bluetooth as unsupported
        // and hides the turn-on button.
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = start();
        assertEquals(app.getString(R.string.bluetooth_not_supported), text(main.getWindow().getDecorView(), R.id.empty_help));
        assertEquals(View.GONE, main.btnBtOn.getVisibility());

        BluetoothAdapter radio = radioOn();
        radio.disable();
        // The activity is started again after disabling the radio, because the screen reads the
        // radio state when it starts.
        main = start();
        assertEquals(app.getString(R.string.bluetooth_is_off), main.tvEmpty.getText().toString());
        main.btnBtOn.performClick();
        Intent request = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.getAction());
        radio.enable();
        // The radio is enabled before the OK result is delivered, so the activity sees it on and
        // swaps the on button for the off button.
        shadowOf(main).receiveResult(request, android.app.Activity.RESULT_OK, null);
        assertEquals(View.VISIBLE, main.btnBtOff.getVisibility());
        assertEquals(View.GONE, main.btnBtOn.getVisibility());

        main.btnBtOff.performClick();
        assertTrue(!radio.isEnabled());
    }

    @Test
    public void locationPermissionIsAskedAndItsMessageShownUntilGranted() {
        // An empty bonded set means that once the permission is granted there is nothing to list,
        // so the help text becomes no_data.
        shadowOf(radioOn()).setBondedDevices(Collections.<BluetoothDevice>emptySet());
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        MainActivity main = start();
        assertEquals(app.getString(R.string.location_permissions_required), main.tvEmpty.getText().toString());
        main.tvEmpty.performClick();
        String[] asked = shadowOf(main).getLastRequestedPermission().requestedPermissions;
        assertTrue(Arrays.asList(asked).contains(android.Manifest.permission.ACCESS_COARSE_LOCATION));

        shadowOf(app).grantPermissions(asked);
        // Request code 1 is passed directly, and the zero-filled array reports every requested
        // permission as granted.
        main.onRequestPermissionsResult(1, asked, new int[asked.length]);
        assertEquals(app.getString(R.string.no_data), main.tvEmpty.getText().toString());
    }

    @Test
    public void bluetoothStateBroadcastsStopClearAndRestartTheScan() {
        BluetoothAdapter radio = radioOn();
        shadowOf(radio).setBondedDevices(Collections.singleton(paired));
        MainActivity main = start();
        sight(scanned, -67, null);

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_TURNING_OFF));
        idle();
        // STATE_TURNING_OFF removes every scan callback and drops the scanned device, leaving only
        // the paired entry (count 1).
        assertTrue(shadowOf(radio).getLeScanCallbacks().isEmpty());
        assertEquals(1, list(main).getAdapter().getCount());

        app.sendBroadcast(new Intent(BluetoothAdapter.ACTION_STATE_CHANGED)
                .putExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.STATE_ON));
        idle();
        // STATE_ON registers one scan callback again, and the adapter count returns to 2.
        assertEquals(1, shadowOf(radio).getLeScanCallbacks().size());
        assertEquals(2, list(main).getAdapter().getCount());
    }

    @Test
    public void unpairRemovesTheBondAndHidesTheButton() {
        // The shadow is given a created, bonded state so that unpairing has a bond to remove and
        // the state can drop to BOND_NONE.
        shadowOf(paired).setCreatedBond(true);
        shadowOf(paired).setBondState(BluetoothDevice.BOND_BONDED);
        shadowOf(app).grantPermissions(android.Manifest.permission.BLUETOOTH_CONNECT);
        shadowOf(radioOn()).setBondedDevices(Collections.singleton(paired));
        View row = list(start()).getChildAt(1);

        row.findViewById(R.id.device_unpair).performClick();
        assertEquals(BluetoothDevice.BOND_NONE, paired.getBondState());
        assertEquals(View.GONE, row.findViewById(R.id.device_unpair).getVisibility());
        // After unpairing, the row keeps its place but shows no pairing text, and its unpair
        // button is gone.
        assertEquals("", text(row, R.id.device_rssi));
    }

    @Test
    public void tapOpensTheDetailDirectlyOrAfterTheInterstitial() {
        shadowOf(radioOn()).setBondedDevices(Collections.singleton(paired));
        MainActivity main = start();

        // The remote-config seed's first draw skips the ad, the second shows it.
        shadowOf(list(main)).performItemClick(1);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(paired.getAddress(), detail.getStringExtra(BitFinderApplication.EXTRA_DEVICE_ADDRESS));
        assertNotNull(detail.getParcelableExtra(BitFinderApplication.EXTRA_DEVICE));
        // The InterstitialAd log must contain no "show" after the first tap. After the second it
        // shows main_interstitial and still opens the detail screen, and the displayed counter
        // reads 1.
        assertTrue(logs("InterstitialAd").toString().indexOf("show") < 0);

        shadowOf(list(main)).performItemClick(1);
        assertTrue(logs("InterstitialAd").contains("show main_interstitial"));
        assertEquals(DetailActivity.class.getName(),
                shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertEquals(1, BitFinderApplication.getInstance(main).getBitFinderOptions().getNumInterstitialAdsDisplayed());
    }
}
