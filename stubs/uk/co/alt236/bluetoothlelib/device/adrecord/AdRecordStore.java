/*
 * Stand-in for the Bluetooth LE library's AdRecordStore: a scan record parsed into its advertising
 * structures, each a length byte, a type byte and length - 1 data bytes, up to a zero length.
 */
package uk.co.alt236.bluetoothlelib.device.adrecord;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

public final class AdRecordStore {
    private final Map<Integer, AdRecord> records = new HashMap<Integer, AdRecord>();

    public AdRecordStore(byte[] scanRecord) {
        int index = 0;
        while (scanRecord != null && index < scanRecord.length) {
            int length = scanRecord[index] & 0xFF;
            if (length == 0 || index + length >= scanRecord.length) {
                break;
            }
            int type = scanRecord[index + 1] & 0xFF;
            byte[] data = Arrays.copyOfRange(scanRecord, index + 2, index + 1 + length);
            records.put(type, new AdRecord(data));
            index += length + 1;
        }
    }

    /** The structure of that type, or null when the record has none. */
    public AdRecord getRecord(int type) {
        return records.get(type);
    }
}
