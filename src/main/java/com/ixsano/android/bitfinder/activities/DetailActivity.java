/*
 * Shows live signal details for one Bluetooth LE device held in the inherited leDevice: name,
 * address, advertised transmit power, RSSI statistics and an estimated distance on a 0–100 gauge.
 * onCreate binds the views, reads the transmit power once into txPower and draws the first state.
 * Each onUiUpdateRssi call then passes fresh RssiStatistics to showStatistics, which turns txPower
 * and the last and mean RSSI into distances with FitbitDevice.calculateDistance.
 */
package com.ixsano.android.bitfinder.activities;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.github.anastr.speedviewlib.ProgressiveGauge;
import com.ixsano.android.bitfinder.BitFinderApplication;
import com.ixsano.android.bitfinder.R;
import com.ixsano.android.bitfinder.utils.FitbitDevice;
import com.ixsano.android.bitfinder.utils.RssiStatistics;
import com.ixsano.android.bitfinder.utils.TimeFormatter;

import java.util.Locale;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.bluetoothlelib.device.adrecord.AdRecord;

public class DetailActivity extends AbstractFitbitActivity {

    @BindView(R.id.countRssi) TextView tvRssiCount;
    @BindView(R.id.rssiMinMax) TextView tvMinMaxRssi;
    @BindView(R.id.lastRssi) TextView tvRssiLast;
    @BindView(R.id.txPower) TextView tvTxPower;
    @BindView(R.id.distance) TextView tvDistance;
    @BindView(R.id.gauge) ProgressiveGauge gauge;

    /**
     * Read once in onCreate; every distance estimate in showStatistics depends on it.
     */
    private int txPower;

    /**
     * Returns the first byte of the advertised TX power record as a signed value from -128 to 127,
     * and returns -6 when the record is absent or its data is null or empty.
     */
    private int readTxPower(BluetoothLeDevice device) {
        int txPower = -6;

        AdRecord txPowerRecord = device.getAdRecordStore().getRecord(AdRecord.TYPE_TX_POWER_LEVEL);
        if (txPowerRecord != null) {
            byte[] bytes = txPowerRecord.getData();
            if (bytes == null || bytes.length < 1) {
                return txPower;
            }
            txPower = bytes[0];
        }
        return txPower;
    }

    /**
     * With null or empty stats, only the last-seen time and the device's own RSSI are shown, and
     * an RSSI of 0 counts as no reading and leaves the field as it was.
     */
    private void showStatistics(RssiStatistics stats) {
        tvLastSeen.setText(TimeFormatter.formatLastSeen(DetailActivity.this, leDevice));

        if (leDevice.getRssi() != 0) {
            tvRssiLast.setText(String.valueOf(leDevice.getRssi()));
        }

        if (stats != null && stats.count() > 0) {
            String minMax = String.format("%d / %d", stats.min(), stats.max());
            tvMinMaxRssi.setText(minMax);
            tvRssiCount.setText(String.valueOf(stats.count()));
            // Overwrites the raw RSSI written above with the last sample and the mean, for example
            // "-70 (-68.5)".
            tvRssiLast.setText(String.format(Locale.getDefault(), "%d (%.1f)", stats.last(), stats.mean()));

            float distance = FitbitDevice.calculateDistance(txPower, stats.last());
            float meanDistance = FitbitDevice.calculateDistance(txPower, stats.mean());
            tvDistance.setText(String.format(Locale.getDefault(), "%.1f", meanDistance));
            // Gauge color and needle follow the latest reading, while the text shows the
            // mean-based distance. For example, a last distance of 40 falls in the middle band and
            // moves the needle to 40.
            if (distance < 33.0f) {
                gauge.setSpeedometerColor(ContextCompat.getColor(DetailActivity.this, R.color.color_chart_near));
            } else if (distance < 66.0f) {
                gauge.setSpeedometerColor(ContextCompat.getColor(DetailActivity.this, R.color.color_chart_mid));
            } else {
                gauge.setSpeedometerColor(ContextCompat.getColor(DetailActivity.this, R.color.color_chart_far));
            }
            gauge.speedTo(distance);
        }
    }

    @Override
    protected void onCreate (Bundle savedInstanceState) {
        try {
            super.onCreate(savedInstanceState);
            setContentView(R.layout.activity_details);
            ButterKnife.bind(this);

            gauge.setMinSpeed(0.0f);
            gauge.setMaxSpeed(100.0f);
            gauge.setUnit(" ");
            // postCreate runs only when a device is present; without one, the activity closes.
            if (leDevice != null) {
                super.postCreate(savedInstanceState);
                tvName.setText(leDevice.getName());
                tvAddress.setText(leDevice.getAddress());
                this.txPower = readTxPower(leDevice);
                tvTxPower.setText(String.valueOf(this.txPower));
                showStatistics(null);
            } else {
                finish();
            }

        } catch (Exception ex) {
            BitFinderApplication.report(ex);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Redraws the basic fields without statistics until the next onUiUpdateRssi fills in the
        // rest.
        showStatistics(null);
    }

    @Override
    protected void onUiUpdateRssi(BluetoothLeDevice device, RssiStatistics stats) {
        showStatistics(stats);
    }
}
