/*
 * Tests the map screen for the tracked device. A helper starts ScanService tracking a fixed
 * address and registers the service's binder, so MapsActivity binds to that same instance. It then
 * sets up MapsActivity and idles the main looper. The map's output is checked through the
 * GoogleMap log and the toast.
 */
package com.ixsano.android.bitfinder.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.preference.PreferenceManager;

import com.ixsano.android.bitfinder.AppTest;
import com.ixsano.android.bitfinder.BitFinderApplication;
import com.ixsano.android.bitfinder.R;
import com.ixsano.android.bitfinder.ScanService;
import com.ixsano.android.bitfinder.utils.TimeFormatter;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The map of the tracked device's last location. */
public class MapsActivityTest extends AppTest {

    /**
     * The address used for tracking, for the saved preference and for the marker title in the
     * expected log.
     */
    private static final String ADDRESS = "E2:9A:4B:00:00:02";

    private void openMapOverTrackingService() {
        radioOn();
        Intent track = new Intent(app, ScanService.class).putExtra(BitFinderApplication.EXTRA_DEVICE_ADDRESS, ADDRESS);
        ScanService service = Robolectric.buildService(ScanService.class, track).create().startCommand(0, 1).get();
        // Without this registration a bind to ScanService would not receive this service's binder.
        shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, ScanService.class), service.onBind(track));
        Robolectric.buildActivity(MapsActivity.class).setup();
        idle();
    }

    @Test
    public void showsTheLastLocationWithItsTimeAndAccuracy() {
        // The device's last location, accuracy and time are saved under the location_* keys for
        // the tracked address. The phone's own last known network location is set separately, at
        // 48.9, 2.4.
        long time = 1_700_000_000_000L;
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString(BitFinderApplication.EXTRA_DEVICE_ADDRESS, ADDRESS)
                .putFloat("location_lat", 48.8584f).putFloat("location_long", 2.2945f)
                .putFloat("location_accuracy", 12f).putLong("location_time", time).commit();
        Location own = new Location(LocationManager.NETWORK_PROVIDER);
        own.setLatitude(48.9);
        own.setLongitude(2.4);
        own.setAccuracy(30f);
        shadowOf(app.getSystemService(LocationManager.class)).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, own);

        openMapOverTrackingService();
        String drawn = logs("GoogleMap").toString();
        // The marker is titled with the address, and its snippet is the formatted date and time of
        // the saved location time joined by " @ ".
        assertTrue(drawn, drawn.contains("title=" + ADDRESS + " snippet="
                + TimeFormatter.formatDate(time) + " @ " + TimeFormatter.formatTime(time)));
        // The circle radius equals the saved accuracy of 12.
        assertTrue(drawn, drawn.contains("radius=12.0"));
        // The camera bounds span both points: the southwest corner comes from the saved location
        // (48.8584 as a float prints with a leading 48.858) and the northeast corner from the
        // phone's own location.
        assertTrue(drawn, drawn.contains("camera over LatLngBounds{southwest=lat/lng: (48.858"));
        assertTrue(drawn, drawn.contains("northeast=lat/lng: (48.9,2.4)"));
    }

    @Test
    public void unknownLocationIsToldInAToast() {
        // No location_* preferences and no tracked address are saved here, so the screen reports
        // map_location_unknown in a toast.
        openMapOverTrackingService();
        assertEquals(app.getString(R.string.map_location_unknown), ShadowToast.getTextOfLatestToast());
    }
}
