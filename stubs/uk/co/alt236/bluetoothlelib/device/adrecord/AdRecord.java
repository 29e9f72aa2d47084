/*
 * Stand-in for the Bluetooth LE library's AdRecord: the data bytes of one advertising structure of
 * a scan record.
 */
package uk.co.alt236.bluetoothlelib.device.adrecord;

public final class AdRecord {
    public static final int TYPE_TX_POWER_LEVEL = 0x0A;

    private final byte[] data;

    public AdRecord(byte[] data) {
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
