/*
 * Stand-in for the Bluetooth LE library's BluetoothLeDevice: a scanned device with its latest RSSI
 * reading, the time of that reading and its scan record. Parcelable, so it travels in intents.
 */
package uk.co.alt236.bluetoothlelib.device;

import android.bluetooth.BluetoothDevice;
import android.os.Parcel;
import android.os.Parcelable;

import uk.co.alt236.bluetoothlelib.device.adrecord.AdRecordStore;

public class BluetoothLeDevice implements Parcelable {
    private final BluetoothDevice device;
    private final byte[] scanRecord;
    private final AdRecordStore adRecordStore;
    private int rssi;
    private long timestamp;

    public BluetoothLeDevice(BluetoothDevice device, int rssi, byte[] scanRecord, long timestamp) {
        this.device = device;
        this.rssi = rssi;
        this.scanRecord = scanRecord;
        this.timestamp = timestamp;
        this.adRecordStore = new AdRecordStore(scanRecord);
    }

    protected BluetoothLeDevice(Parcel in) {
        this((BluetoothDevice) in.readParcelable(BluetoothDevice.class.getClassLoader()),
                in.readInt(), in.createByteArray(), in.readLong());
    }

    public BluetoothDevice getDevice() {
        return device;
    }

    public String getAddress() {
        return device.getAddress();
    }

    public String getName() {
        return device.getName();
    }

    public int getRssi() {
        return rssi;
    }

    public long getTimestamp() {
        return timestamp;
    }

    public AdRecordStore getAdRecordStore() {
        return adRecordStore;
    }

    /**
     * Only the latest reading is kept in this stub, unlike the library's BluetoothLeDevice, which
     * also logs each reading into an RSSI history that feeds its running average and first-reading
     * getters.
     */
    public void updateRssiReading(long timestamp, int rssiReading) {
        this.timestamp = timestamp;
        this.rssi = rssiReading;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel out, int flags) {
        out.writeParcelable(device, flags);
        out.writeInt(rssi);
        out.writeByteArray(scanRecord);
        out.writeLong(timestamp);
    }

    public static final Parcelable.Creator<BluetoothLeDevice> CREATOR = new Parcelable.Creator<BluetoothLeDevice>() {
        @Override
        public BluetoothLeDevice createFromParcel(Parcel in) {
            return new BluetoothLeDevice(in);
        }

        @Override
        public BluetoothLeDevice[] newArray(int size) {
            return new BluetoothLeDevice[size];
        }
    };
}
