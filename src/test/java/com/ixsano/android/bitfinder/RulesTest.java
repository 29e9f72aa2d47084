/*
 * Pure-logic checks of the interstitial-ad rule in BitFinderOptions and of
 * BluetoothLeDeviceStore's merging by address. The first test records which of twenty taps the
 * options allow an ad on and counts each shown ad. The second adds three devices, two sharing an
 * address, and inspects the list and the cursor.
 */
package com.ixsano.android.bitfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.bluetooth.BluetoothDevice;

import com.ixsano.android.bitfinder.containers.BluetoothLeDeviceStore;
import com.ixsano.android.bitfinder.utils.FitbitDevice;

import java.util.List;

import org.junit.Test;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/** The rules that the list and the interstitial rest on. */
public class RulesTest extends AppTest {

    @Test
    public void interstitialIsOneInTheModulusFromTheSeedUpToTheCap() {
        BitFinderOptions options = new BitFinderOptions();
        assertEquals(3, options.getInterstitialMax());
        assertEquals(4, options.getInterstitialModulus());
        StringBuilder shown = new StringBuilder();
        // Each shown ad raises the count that the rule compares with the cap, so at most three
        // taps can be listed.
        for (int tap = 0; tap < 20; tap++) {
            if (options.isShowInterstitial()) {
                shown.append(tap).append(' ');
                options.incrementNumInterstitialAdsDisplayed();
            }
        }
        // new Random(1).nextInt(4) draws 2 0 1 1 0 0 ...: shown on the zeros, then capped at 3.
        assertEquals("1 4 5 ", shown.toString());
    }

    @Test
    public void storeKeepsOneEntryPerAddressWithTheLatestReading() {
        BluetoothDevice versa = device("E2:9A:4B:00:00:02", "Versa");
        FitbitDevice first = new FitbitDevice(versa, -70, null, 1000L);
        BluetoothLeDeviceStore store = new BluetoothLeDeviceStore();
        store.addDevice(first);
        store.addDevice(new FitbitDevice(device("C4:7C:8D:00:00:01", "Charge 2")));
        // This device has the same address as first. The store updates first's reading in place
        // instead of adding an entry, as the assertSame and the -55 and 2000 checks below show.
        store.addDevice(new FitbitDevice(versa, -55, null, 2000L));

        List<BluetoothLeDevice> devices = store.getDeviceList();
        assertEquals(2, devices.size());
        assertEquals("C4:7C:8D:00:00:01", devices.get(0).getAddress());
        assertSame(first, devices.get(1));
        assertEquals(-55, first.getRssi());
        assertEquals(2000L, first.getTimestamp());
        assertSame(first, store.getDeviceCursor().getItem(1));
    }
}
