/*
 * Stand-in for the Bluetooth LE library's AdRecord: one advertising structure of a scan record
 * (its length, type and data bytes).
 */
package uk.co.alt236.bluetoothlelib.device.adrecord;

public final class AdRecord {
    public static final int TYPE_TX_POWER_LEVEL = 0x0A;

    private final int length;
    private final int type;
    private final byte[] data;

    public AdRecord(int length, int type, byte[] data) {
        this.length = length;
        this.type = type;
        this.data = data;
    }

    public byte[] getData() {
        return data;
    }
}
