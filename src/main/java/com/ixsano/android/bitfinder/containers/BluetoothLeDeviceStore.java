/*
 * Collects scanned devices keyed by address in a TreeMap, so lists come out in address order. A
 * device seen again keeps its first stored object, and that object takes the new timestamp and
 * signal reading.
 */
package com.ixsano.android.bitfinder.containers;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;
import uk.co.alt236.easycursor.objectcursor.EasyObjectCursor;

public class BluetoothLeDeviceStore {
	private final Map<String, BluetoothLeDevice> mDeviceMap = new TreeMap<String, BluetoothLeDevice>();

    public void addDevice(final BluetoothLeDevice deviceLe) {
        if(mDeviceMap.containsKey(deviceLe.getAddress())){
            mDeviceMap.get(deviceLe.getAddress()).updateRssiReading(deviceLe.getTimestamp(), deviceLe.getRssi());
        } else {
            mDeviceMap.put(deviceLe.getAddress(), deviceLe);
        }
    }

    public void clear(){
        mDeviceMap.clear();
    }

    public EasyObjectCursor<BluetoothLeDevice> getDeviceCursor(){
        return new EasyObjectCursor<BluetoothLeDevice>(BluetoothLeDevice.class, getDeviceList(), "address");
    }

    public List<BluetoothLeDevice> getDeviceList(){
        // Returns a new list on each call, so the cursor built from it is a snapshot that later
        // additions do not change.
        return new ArrayList<BluetoothLeDevice>(mDeviceMap.values());
    }
}
