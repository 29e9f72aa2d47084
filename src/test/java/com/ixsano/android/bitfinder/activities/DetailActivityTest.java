/*
 * Tests the device detail screen against a simulated radio. Each test opens DetailActivity with a
 * FitbitDevice parcelled into the intent, then reports sightings through the inherited helpers and
 * reads the screen back. The screen is read as TextView text, as pixel colours drawn from the
 * gauge, or as toasts, tones and started or stopped services. Sound, tracking and map behaviour
 * depend on default shared preferences, which some tests write directly before acting.
 */
package com.ixsano.android.bitfinder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.AudioManager;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.TextView;

import com.ixsano.android.bitfinder.AppTest;
import com.ixsano.android.bitfinder.BitFinderApplication;
import com.ixsano.android.bitfinder.R;
import com.ixsano.android.bitfinder.ScanService;
import com.ixsano.android.bitfinder.utils.FitbitDevice;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowToneGenerator;

import uk.co.alt236.bluetoothlelib.device.BluetoothLeDevice;

/** The device detail and its toolbar. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActivityTest extends AppTest {

    /**
     * The versa device is created once per test instance and used both to open the screen and to
     * report sightings, so sightings match the shown device by its address.
     */
    private final BluetoothDevice versa = device("E2:9A:4B:00:00:02", "Versa");
    /** One advertising structure: TX power level -12 dBm. */
    private final byte[] txPowerRecord = {2, 0x0A, (byte) 0xF4};

    /**
     * The radio is switched on before the activity is built so the screen can scan during setup.
     * The device goes in both as a parcelable and as a plain address extra.
     */
    private DetailActivity open(BluetoothLeDevice device) {
        radioOn();
        Intent intent = new Intent(app, DetailActivity.class)
                .putExtra(BitFinderApplication.EXTRA_DEVICE, device)
                .putExtra(BitFinderApplication.EXTRA_DEVICE_ADDRESS, device.getAddress());
        return Robolectric.buildActivity(DetailActivity.class, intent).setup().get();
    }

    private static String text(DetailActivity detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    /**
     * Draws the gauge into its own bitmap and samples pixel (0, 1), one row below the top-left
     * corner. The tests compare that single pixel with the colour resources for each distance
     * band.
     */
    private static int gaugeColour(DetailActivity detail) {
        View gauge = detail.findViewById(R.id.gauge);
        Bitmap bitmap = Bitmap.createBitmap(gauge.getWidth(), gauge.getHeight(), Bitmap.Config.ARGB_8888);
        gauge.draw(new Canvas(bitmap));
        return bitmap.getPixel(0, 1);
    }

    @Test
    public void showsTheDeviceAndFollowsItsSightingsWithABeep() {
        // The device is opened with RSSI -70, but that opening value is not counted in the
        // sighting statistics below.
        DetailActivity detail = open(new FitbitDevice(versa, -70, txPowerRecord, 1000L));
        assertEquals("Versa", text(detail, R.id.deviceName));
        assertEquals("E2:9A:4B:00:00:02", text(detail, R.id.deviceAddress));
        assertEquals("-12", text(detail, R.id.txPower));
        assertTrue(text(detail, R.id.lastSeen).startsWith("Last seen at"));

        sight(versa, -60, txPowerRecord);
        sight(versa, -64, txPowerRecord);
        // This device has the same name but a different address, so it must be ignored. It is the
        // strongest signal here at -40, yet the minimum and maximum stay -64 and -60.
        sight(device("11:22:33:44:55:66", "Versa"), -40, txPowerRecord);
        // The count is 2 because only the two versa sightings after opening count. The last RSSI
        // is -64, and the shown average is (-60 + -64) / 2 = -62.0.
        assertEquals("2", text(detail, R.id.countRssi));
        assertEquals("-64 / -60", text(detail, R.id.rssiMinMax));
        assertEquals("-64 (-62.0)", text(detail, R.id.lastRssi));
        // One tone plays per counted sighting while sound is on, so the ignored device adds none.
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());

        PreferenceManager.getDefaultSharedPreferences(app).edit().putBoolean(SettingsActivity.PREF_SOUND, false).commit();
        // With PREF_SOUND false this sighting still counts (count 3) but plays no tone, so the
        // total stays at 2.
        sight(versa, -61, txPowerRecord);
        assertEquals("3", text(detail, R.id.countRssi));
        assertEquals(2, ShadowToneGenerator.getPlayedTones().size());
    }

    @Test
    public void gaugeColourFollowsTheDistanceBands() {
        DetailActivity detail = open(new FitbitDevice(versa, -70, txPowerRecord, 1000L));
        // RSSI -60, -85 and -95 fall in three different bands, and the gauge must redraw after
        // each sighting to change colour.
        sight(versa, -60, txPowerRecord);
        assertEquals(app.getColor(R.color.color_chart_near), gaugeColour(detail));
        sight(versa, -85, txPowerRecord);
        assertEquals(app.getColor(R.color.color_chart_mid), gaugeColour(detail));
        sight(versa, -95, txPowerRecord);
        assertEquals(app.getColor(R.color.color_chart_far), gaugeColour(detail));
    }

    @Test
    public void leftDetailStaysStoppedWhileTheServiceScans() {
        BluetoothAdapter radio = radioOn();
        // The service is started tracking another address before the activity opens, so it owns
        // one scan callback from the start.
        Robolectric.buildService(ScanService.class, new Intent(app, ScanService.class)
                .putExtra(BitFinderApplication.EXTRA_DEVICE_ADDRESS, "C4:7C:8D:00:00:01")).create().startCommand(0, 1);
        Intent intent = new Intent(app, DetailActivity.class)
                .putExtra(BitFinderApplication.EXTRA_DEVICE, new FitbitDevice(versa, -70, txPowerRecord, 1000L));
        idle();
        // The activity is paused right after setup, then the clock advances 30 seconds. Exactly
        // one callback must remain, meaning the paused screen has not restarted a scan of its own
        // beside the service's.
        Robolectric.buildActivity(DetailActivity.class, intent).setup().pause();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(30));
        assertEquals(1, shadowOf(radio).getLeScanCallbacks().size());
    }

    @Test
    public void txPowerFallsBackWithoutAnAdvertisedLevel() {
        // Both devices fall back to -6: the first has no scan record at all, and the second keeps
        // the first two bytes of txPowerRecord but lacks the level byte.
        assertEquals("-6", text(open(new FitbitDevice(versa)), R.id.txPower));
        assertEquals("-6", text(open(new FitbitDevice(versa, -70, new byte[] {1, 0x0A}, 1000L)), R.id.txPower));
    }

    @Test
    public void favoriteTracksTheDeviceAndStopsTracking() {
        DetailActivity detail = open(new FitbitDevice(versa, -70, txPowerRecord, 1000L));
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);
        // Clearing the started services drops any service started while opening, so
        // getNextStartedService below returns the one the favourite tap starts.
        shadowOf(app).clearStartedServices();

        // The first tap stores the address, starts the service for it, and toasts tracking_on
        // formatted with that address. The second tap removes the key, stops ScanService, and
        // toasts tracking_off.
        tap(detail.findViewById(R.id.imageButtonFavorite));
        assertEquals(versa.getAddress(), preferences.getString(BitFinderApplication.EXTRA_DEVICE_ADDRESS, null));
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(versa.getAddress(), service.getStringExtra(BitFinderApplication.EXTRA_DEVICE_ADDRESS));
        assertEquals(app.getString(R.string.tracking_on, versa.getAddress()), ShadowToast.getTextOfLatestToast());

        tap(detail.findViewById(R.id.imageButtonFavorite));
        assertFalse(preferences.contains(BitFinderApplication.EXTRA_DEVICE_ADDRESS));
        assertEquals(ScanService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        assertEquals(app.getString(R.string.tracking_off), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void soundButtonSavesThePreferenceAndRaisesALowVolume() {
        DetailActivity detail = open(new FitbitDevice(versa));
        AudioManager audio = app.getSystemService(AudioManager.class);
        // The music stream starts at volume 0 so that turning sound back on has a low volume to
        // raise.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 0, 0);
        View sound = detail.findViewById(R.id.imageButtonSound);
        // Sound starts selected because PREF_SOUND has not been set, so it reads as on.
        assertTrue(sound.isSelected());

        tap(sound);
        assertFalse(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SettingsActivity.PREF_SOUND, true));
        // Turning sound off must leave the volume untouched at 0.
        assertEquals(0, audio.getStreamVolume(AudioManager.STREAM_MUSIC));

        tap(sound);
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app).getBoolean(SettingsActivity.PREF_SOUND, false));
        int max = audio.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        // Turning sound on raises the volume to two thirds of the maximum, using integer division.
        // For example, a maximum of 15 gives 15 * 2 / 3 = 10.
        assertEquals(max * 2 / 3, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        assertEquals(app.getString(R.string.volume_raised), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void otherToolbarButtonsOpenTheirScreens() {
        DetailActivity detail = open(new FitbitDevice(versa));
        int[] buttons = {R.id.imageButtonInfo, R.id.imageButtonSearch, R.id.imageButtonShare, R.id.imageButtonMap};
        Class<?>[] screens = {AboutActivity.class, MainActivity.class, SocialActivity.class, MapsActivity.class};

        // With no tracked address saved, the map button only toasts tracking_none. The address is
        // saved afterwards so the map button opens MapsActivity inside the loop.
        tap(detail.findViewById(R.id.imageButtonMap));
        assertEquals(app.getString(R.string.tracking_none), ShadowToast.getTextOfLatestToast());
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(BitFinderApplication.EXTRA_DEVICE_ADDRESS, versa.getAddress()).commit();
        // The buttons and screens arrays are paired by index, so each tap must start the screen at
        // the same position.
        for (int i = 0; i < buttons.length; i++) {
            tap(detail.findViewById(buttons[i]));
            assertEquals(screens[i].getName(), shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
    }
}
