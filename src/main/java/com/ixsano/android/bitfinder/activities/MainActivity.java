/*
 * Runs the device list screen. It keeps a BluetoothLeDeviceStore of Fitbit devices, fills it with
 * paired Fitbits and with scan hits reported to onLeScan, and shows it through a cursor-backed
 * LeDeviceListAdapter. Scanning starts in onResume and stops in onPause. bluetoothStateReceiver
 * reacts to the adapter being switched on or off, and refreshBluetoothState redraws the buttons,
 * help text and scan indicator for the current state. When ads are enabled, opening a device may
 * first show an interstitial, and the detail screen starts only after it closes.
 */
package com.ixsano.android.bitfinder.activities;

import android.app.Activity;
import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.ixsano.android.bitfinder.BitFinderApplication;
import com.ixsano.android.bitfinder.BitFinderOptions;
import com.ixsano.android.bitfinder.R;
import com.ixsano.android.bitfinder.adapters.LeDeviceListAdapter;
import com.ixsano.android.bitfinder.containers.BluetoothLeDeviceStore;
import com.ixsano.android.bitfinder.utils.Billing;
import com.ixsano.android.bitfinder.utils.BleScannerMultiple;
import com.ixsano.android.bitfinder.utils.BluetoothUtils;
import com.ixsano.android.bitfinder.utils.FitbitDevice;
import com.ixsano.android.bitfinder.utils.Utils;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/**
 * Lists paired and nearby Fitbit devices. bleScanner delivers scan results to onLeScan. Tapping a
 * row opens DetailActivity.
 */
public class MainActivity extends ListActivity implements BluetoothAdapter.LeScanCallback {

    protected final String TAG = "MainActivity";

    @BindView(R.id.empty_help) TextView tvEmpty;
    @BindView(R.id.turn_off_bluetooth) Button btnBtOff;
    @BindView(R.id.turn_on_bluetooth)  Button btnBtOn;
    @BindView(R.id.unpair_fitbit)  Button btnUnpair;
    @BindView(R.id.adView) AdView adView;
    @BindView(android.R.id.list) ListView listView;

    private BluetoothUtils bluetoothUtils;
    private LeDeviceListAdapter adapter;
    /**
     * Shared by the scan callback and the UI; each change is followed by a cursor swap so the list
     * reflects it.
     */
    private BluetoothLeDeviceStore deviceStore = new BluetoothLeDeviceStore();
    private BleScannerMultiple bleScanner;
    private Billing billing;
    private MenuItem scanMenuItem;
    /**
     * Holds the detail-screen intent while the interstitial is on screen; onAdClosed starts it and
     * then clears it.
     */
    private Intent chartIntent;
    private InterstitialAd interstitialAd;
    /**
     * True between onResume and onPause, so the Bluetooth receiver restarts scanning only while
     * this screen is in front.
     */
    private boolean resumed = false;

    private void loadInterstitialAd() {
        AdRequest request = Utils.buildAdRequest(this);
        interstitialAd.loadAd(request);
    }

    /**
     * Adds a paired device without signal data. The cursor swap must run on the UI thread, so it
     * is posted there when this is called from another thread.
     */
    private void addPairedDevice(BluetoothDevice device) {
        FitbitDevice fitbitDevice = new FitbitDevice(device);
        deviceStore.addDevice(fitbitDevice);
        if (Utils.isUiThread()) {
            adapter.swapCursor(deviceStore.getDeviceCursor());
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.swapCursor(deviceStore.getDeviceCursor());
                }
            });
        }
    }

    /**
     * Stores the device with the scan's RSSI, raw scan record and the current time. onLeScan can
     * call this off the UI thread, so the swap is posted the same way as in addPairedDevice.
     */
    private void addScannedDevice(BluetoothDevice device, int rssi, byte[] scanRecord) {
        FitbitDevice fitbitDevice = new FitbitDevice(device, rssi, scanRecord, System.currentTimeMillis());
        deviceStore.addDevice(fitbitDevice);
        if (Utils.isUiThread()) {
            adapter.swapCursor(deviceStore.getDeviceCursor());
        } else {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    adapter.swapCursor(deviceStore.getDeviceCursor());
                }
            });
        }
    }

    private void openChart(BluetoothLeDevice device) {
        // Show ad and delay activity if needed, otherwise start it now.
        boolean needToDelay = false;
        chartIntent = new Intent (this, DetailActivity.class);
        chartIntent.putExtra(BitFinderApplication.EXTRA_DEVICE, device);
        chartIntent.putExtra(BitFinderApplication.EXTRA_DEVICE_ADDRESS, device.getAddress());

        // Each interstitial shown is counted in the options. With ads off, interstitialAd is null,
        // so startActivity runs straight away.
        if (interstitialAd != null && interstitialAd.isLoaded()) {
            BitFinderOptions options = BitFinderApplication.getInstance(this).getBitFinderOptions();
            if (options.isShowInterstitial()) {
                interstitialAd.show();
                options.incrementNumInterstitialAdsDisplayed();
                needToDelay = true;
            }
        }
        if (!needToDelay) {
            startActivity(chartIntent);
        }
    }

    /**
     * Hides everything, then shows one of four states: no LE support; permissions missing, where
     * tapping the help text asks again; ready, with the scan item and a turn-off button; or off,
     * with a turn-on button. The unpair button stays hidden on every path here.
     */
    private void refreshBluetoothState () {
        btnUnpair.setVisibility(View.GONE);
        btnBtOn.setVisibility(View.GONE);
        btnBtOff.setVisibility(View.GONE);
        if (scanMenuItem != null) {
            scanMenuItem.setVisible(false);
        }

        if (!bluetoothUtils.isBluetoothLeSupported()) {
            tvEmpty.setText(R.string.bluetooth_not_supported);
        } else if (bluetoothUtils.isBluetoothOn()) {
            if (! Utils.checkPermissions(this)) {
                tvEmpty.setText(R.string.location_permissions_required);
                tvEmpty.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Utils.requestPermissions(MainActivity.this);
                        refreshBluetoothState();
                    }
                });
            } else {
                if (scanMenuItem != null) {
                    scanMenuItem.setVisible(true);
                }
                tvEmpty.setText(R.string.no_data);
                btnBtOff.setVisibility(View.VISIBLE);
            }
        } else {
            btnBtOn.setVisibility(View.VISIBLE);
            tvEmpty.setText(R.string.bluetooth_is_off);
        }
        getListView().invalidate ();
    }

    private void addPairedFitbits() {
        // Paired Fitbits go into the store first, so they appear before any scan result arrives.
        for(BluetoothDevice d : BluetoothUtils.listOfPairedFitbits()) {
            addPairedDevice(d);
        }
    }

    /**
     * Clearing first drops entries from the previous session. The scan item is shown only when
     * startScan reports success, and a null bleScanner, left when onCreate failed early, just
     * skips the scan.
     */
    private void startScanning() {
        deviceStore.clear();
        addPairedFitbits();
        if (bleScanner != null && bleScanner.startScan(this) && scanMenuItem != null) {
            scanMenuItem.setVisible(true);
        }
    }

    private void stopScanning() {
        if (bleScanner != null && bleScanner.stopScan(this) && scanMenuItem != null) {
            scanMenuItem.setVisible(false);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only the enable request with RESULT_OK triggers a refresh; other results are ignored.
        if (requestCode == BluetoothUtils.REQUEST_ENABLE_BLUETOOTH) {
            if (resultCode == Activity.RESULT_OK) {
                refreshBluetoothState();
                // Forces the list to redraw after Bluetooth is switched on from the system prompt.
                adapter.notifyDataSetInvalidated();
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_main);
            ButterKnife.bind(this);

            BitFinderApplication.getInstance(MainActivity.this).getBilling();
            // Ads are set up only when Billing says to show them; otherwise interstitialAd stays
            // null, which openChart treats as having no ad.
            if (Billing.getShowAds()) {
                adView.setVisibility(View.VISIBLE);
                AdRequest request = Utils.buildAdRequest(MainActivity.this);
                this.adView.loadAd(request);
                interstitialAd = new InterstitialAd(MainActivity.this);
                interstitialAd.setAdUnitId(getString(R.string.main_interstitial_ad_unit_id));
                interstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {
                        // A new interstitial is requested at once so the next tap can show one,
                        // then any pending detail screen is opened.
                        loadInterstitialAd();
                        if (chartIntent != null) {
                            startActivity(chartIntent);
                            chartIntent = null;
                        }
                    }
                });
                loadInterstitialAd();
            } else {
                adView.setVisibility(View.GONE);
                interstitialAd = null;
            }
            View header = getLayoutInflater().inflate(R.layout.list_header,
                    listView, false);
            // The header takes list position 0, so onListItemClick must subtract the header count
            // to reach adapter indexes.
            listView.addHeaderView(header, null, false);
            adapter = new LeDeviceListAdapter(this, deviceStore.getDeviceCursor());
            setListAdapter(adapter);
            // Must exist before refreshBluetoothState below, which queries it.
            bluetoothUtils = new BluetoothUtils(this);

            Utils.requestPermissions(this);

            btnBtOn.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bluetoothUtils.enableBluetoothIfNeeded();
                    refreshBluetoothState();
                }
            });
            btnBtOff.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    bluetoothUtils.disableBluetoothIfNeeded();
                    refreshBluetoothState();
                }
            });

            refreshBluetoothState();

            bleScanner = new BleScannerMultiple(this);

            IntentFilter intentFilter = new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED);
            // Unregistered in onDestroy.
            registerReceiver(bluetoothStateReceiver, intentFilter);

        } catch (Exception ex) {
            BitFinderApplication.report(ex);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        scanMenuItem = menu.findItem(R.id.action_scan);
        // The scan item shows a progress view. Its visibility can only be set once the item
        // exists, so the state is redrawn here.
        scanMenuItem.setActionView(R.layout.actionbar_progress_interminate);
        refreshBluetoothState();
        return true;
    }

    @Override
    public void onDestroy() {
        try {
            unregisterReceiver(bluetoothStateReceiver);
            this.adView.destroy();
            adapter.swapCursor(null);
            if (billing != null) {
                billing.dispose();
            }
            billing = null;
            super.onDestroy();
        } catch(Exception ex) {
            BitFinderApplication.report(ex);
        }
    }

    @Override
    public void onLeScan(BluetoothDevice bluetoothDevice, int rssi, byte[] scanRecord) {
        try {
            // Only Fitbits enter the list, but the name of every scanned device goes to
            // trackDeviceNameEvent. Errors are reported rather than thrown back into the scan
            // callback.
            if (FitbitDevice.isThisAFitbit(bluetoothDevice)) {
                addScannedDevice(bluetoothDevice, rssi, scanRecord);
            }
            BitFinderApplication application = BitFinderApplication.getInstance(this);
            application.trackDeviceNameEvent(bluetoothDevice);
        } catch (Exception ex) {
            BitFinderApplication.report(ex);
        }
    }


    @Override
    protected void onListItemClick (ListView listView, View v, int position, long id)  {
        // For example, with one header, tapping position 1 reads adapter item 0. A null item
        // returns without opening anything.
        BluetoothLeDevice device = adapter.getItem(position - listView.getHeaderViewsCount());
        if (device == null) {
            return;
        }
        openChart(device);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Menu handling goes through a static helper on AbstractMenuActivity.
        return AbstractMenuActivity.onOptionsItemSelected(this, item);
    }

    @Override
    protected void onPause() {
        try {
            super.onPause ();
            // Cleared before scanning stops so the Bluetooth receiver cannot start a new scan
            // while the screen is paused.
            resumed = false;
            stopScanning();
            adView.pause();
            // The cursor is detached here; startScanning in onResume rebuilds the list.
            adapter.swapCursor(null);
        } catch(Exception ex) {
            BitFinderApplication.report(ex);
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        Utils.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Redraws so the permission hint is replaced if access was granted.
        refreshBluetoothState();
    }

    @Override
    public void onResume() {
        super.onResume ();
        resumed = true;

        try {
            // Scanning and ad handling have separate try blocks, so a failure in one still lets
            // the other run.
            startScanning();
        } catch (Exception ex) {
            BitFinderApplication.report(ex);
        }
        try {
            if (Billing.getShowAds()) {
                adView.setVisibility(View.VISIBLE);
                adView.resume();
            } else {
                adView.setVisibility(View.GONE);
            }
        } catch (Exception ex) {
            BitFinderApplication.report(ex);
        }
    }

    private final BroadcastReceiver bluetoothStateReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals(BluetoothAdapter.ACTION_STATE_CHANGED)) {
                    // A missing state extra yields ERROR, which matches no case and changes
                    // nothing.
                    int bluetoothState = intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, BluetoothAdapter.ERROR);
                    switch (bluetoothState) {
                        case BluetoothAdapter.STATE_ON:
                            refreshBluetoothState();
                            if (resumed) {
                                startScanning ();
                            }
                            break;
                        // Scanning restarts only on STATE_ON, and only while the list is in
                        // front; onResume starts it otherwise. Both turning off and off stop
                        // scanning and empty the list.
                        case BluetoothAdapter.STATE_TURNING_ON:
                            break;
                        case BluetoothAdapter.STATE_TURNING_OFF:
                        case BluetoothAdapter.STATE_OFF:
                            stopScanning();
                            deviceStore.clear();
                            adapter.swapCursor (null);
                            refreshBluetoothState();
                            break;
                    }
                }
            } catch (Exception ex) {
                BitFinderApplication.report(ex);
            }

        }
    };

    @OnClick(R.id.unpair_fitbit)
    public void unpairOnClick(View view) {
        Intent i = new Intent();
        // Opens the system Bluetooth settings screen, where the user can unpair the device;
        // nothing here unpairs it directly.
        i.setAction(Settings.ACTION_BLUETOOTH_SETTINGS);
        startActivity(i);
    }

}
