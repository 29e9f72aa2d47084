/*
 * Shows Bluetooth LE devices held in an EasyObjectCursor as list rows. getItem reads a device from
 * the cursor by position. getView inflates or reuses a row, binds it through a ViewHolder, and
 * fills in the name, address, last-seen time and signal text. A reading of 0 marks the row as
 * paired with an unpair button, and the row matching the address saved in default preferences is
 * highlighted.
 */
package com.ixsano.android.bitfinder.adapters;

import android.app.Activity;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SimpleCursorAdapter;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.ixsano.android.bitfinder.BitFinderApplication;
import com.ixsano.android.bitfinder.R;
import com.ixsano.android.bitfinder.utils.BluetoothUtils;
import com.ixsano.android.bitfinder.utils.TimeFormatter;

import java.text.NumberFormat;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.easycursor.objectcursor.EasyObjectCursor;

public class LeDeviceListAdapter extends SimpleCursorAdapter {
    NumberFormat numberFormat = NumberFormat.getNumberInstance();
    SharedPreferences preferences;

    private final Activity activity;
    private final LayoutInflater inflater;

    public LeDeviceListAdapter(Activity activity, EasyObjectCursor<BluetoothLeDevice> cursor) {
        // The empty column and view-id arrays mean the base class binds nothing itself, so all row
        // content is set in getView.
        super(activity, R.layout.list_item_device, cursor, new String[]{}, new int[]{}, 0);
        inflater = activity.getLayoutInflater();

        this.activity = activity;
        preferences = PreferenceManager.getDefaultSharedPreferences(activity);
    }

    @Override
    public BluetoothLeDevice getItem(int position) {
        try {
            EasyObjectCursor<BluetoothLeDevice> cursor = (EasyObjectCursor<BluetoothLeDevice>) getCursor();
            // A missing cursor or an out-of-range position gives null. Any exception also gives
            // null, and it is reported rather than thrown.
            return cursor == null || position < 0 || position >= cursor.getCount() ? null : cursor.getItem(position);
        } catch (Exception e) {
            BitFinderApplication.report(e);
        }
        return null;
    }

    @Override
    public long getItemId(final int position) {
        // The id is just the position, so it changes whenever the cursor's order or contents
        // change.
        return position;
    }

    @Override
    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder viewHolder = null;
        try {
            // A recycled row already carries its ViewHolder as the tag. A new row is inflated
            // without a parent and tagged once.
            if (view != null) {
                viewHolder = (ViewHolder) view.getTag();
            } else {
                view = inflater.inflate(R.layout.list_item_device, null);
                viewHolder = new ViewHolder(view);
                view.setTag(viewHolder);
            }

            final BluetoothLeDevice device = getItem(position);
            final int rssi = device.getRssi();
            // A reading of 0 is shown as Paired. Any other reading is formatted, so -67 becomes
            // "-67 db".
            final String rssiText = rssi == 0 ? "Paired" : numberFormat.format(rssi) + " db";

            viewHolder.deviceName.setText(device.getName());
            // A timestamp of 0 or less clears the text, so a recycled row does not keep another
            // device's time.
            if (device.getTimestamp() > 0)
                viewHolder.deviceLastUpdated.setText(TimeFormatter.formatTime(device.getTimestamp()));
            else
                viewHolder.deviceLastUpdated.setText("");
            viewHolder.deviceAddress.setText(device.getAddress());
            viewHolder.deviceRssi.setText(rssiText);

            viewHolder.deviceUnpair.setVisibility(rssi == 0 ? View.VISIBLE : View.GONE);
            final ViewHolder unpairHolder = viewHolder;
            // The listener is replaced on every bind, so after recycling it acts on the device now
            // shown. A click unpairs that device, hides the button and clears the signal text.
            viewHolder.deviceUnpair.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BluetoothUtils.unpairDevice(device.getDevice());
                    v.setVisibility(View.GONE);
                    unpairHolder.deviceRssi.setText("");
                }
            });

            View detailsView = viewHolder.getDeviceDetails();
            String deviceAddress = device.getAddress();
            // With no saved address the preference gives null, the comparison is false and the row
            // stays transparent. The else branch also resets a recycled row that was highlighted.
            if (deviceAddress.equals(preferences.getString(BitFinderApplication.EXTRA_DEVICE_ADDRESS, null))) {
                int backgroundColor = ContextCompat.getColor(activity, R.color.color_style_highlight);
                detailsView.setBackgroundColor(backgroundColor);
            } else {
                detailsView.setBackgroundColor(Color.TRANSPARENT);
            }
        } catch (Exception e) {
            Log.w("LeDeviceListAdapter", "getView: ", e);
        }
        return view;
    }

    class ViewHolder {
        @BindView(R.id.device_details)
        View deviceDetails;
        View getDeviceDetails() { return deviceDetails; }

        @BindView(R.id.device_name)
        TextView deviceName;

        @BindView(R.id.device_address)
        TextView deviceAddress;

        @BindView(R.id.device_rssi)
        TextView deviceRssi;

        @BindView(R.id.device_last_update)
        TextView deviceLastUpdated;

        @BindView(R.id.device_icon)
        ImageView deviceIcon;

        @BindView(R.id.device_unpair)
        Button deviceUnpair;

        public ViewHolder(View view) {
            ButterKnife.bind(this, view);
        }
    }
}
