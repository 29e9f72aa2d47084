/*
 * Robolectric tests of ScanService, driven by its start intents, the shadow Bluetooth adapter,
 * shadow alarms and the main looper's clock. The tracked device has a fixed address. Sightings are
 * delivered by calling each registered LE scan callback, and time passes by idling the looper. The
 * tests cover the delayed first scan after app start and the conditions under which the service
 * stops itself. They also cover saving and restoring the last sighting across a sticky restart,
 * and the five-minute out-of-range notification and which screen it opens.
 */
package com.ixsano.android.bitfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.ixsano.android.bitfinder.activities.MainActivity;
import com.ixsano.android.bitfinder.activities.MapsActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlarmManager;

/** Background tracking. The app's classes are instrumented, so that its clock is the host's. */
@Config(instrumentedPackages = "com.ixsano.android.bitfinder")
public class ScanServiceTest extends AppTest {

    private static final String ADDRESS = "E2:9A:4B:00:00:02";
    private final BluetoothDevice tracked = device(ADDRESS, "Versa");
    private final SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(app);

    static ServiceController<ScanService> start(Intent intent) {
        // startCommand delivers the intent with no flags and start id 1; idle runs what the start
        // posted.
        ServiceController<ScanService> controller = Robolectric.buildService(ScanService.class, intent).create().startCommand(0, 1);
        idle();
        return controller;
    }

    private Intent track() {
        // Without this extra the service stops itself, as the stop test shows.
        return new Intent(app, ScanService.class).putExtra(BitFinderApplication.EXTRA_DEVICE_ADDRESS, ADDRESS);
    }

    private static ScanService.ScanServiceBinder binder(ServiceController<ScanService> controller) {
        // A null bind intent is passed; the binder exposes the last sighting time, location and
        // tracked address.
        return (ScanService.ScanServiceBinder) controller.get().onBind(null);
    }

    private static void wait(Duration duration) {
        // Advances the looper clock and runs posted work as it becomes due; alarms still have to
        // be fired by hand.
        shadowOf(Looper.getMainLooper()).idleFor(duration);
    }

    /** The host's wall clock starts near 0; a device's has been running for a while. */
    private void outOfRangeAlertsOn() {
        // An hour of idle moves the clock well past the five-minute window before the service
        // starts.
        wait(Duration.ofHours(1));
        radioOn();
        preferences.edit().putBoolean("pref_notifications", true).commit();
    }

    private Notification fireOutOfRangeAlarm() {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        for (ShadowAlarmManager.ScheduledAlarm alarm : shadowOf(alarms).getScheduledAlarms()) {
            // Only the alarm repeating every five minutes is fired, so other scheduled alarms,
            // such as the restart alarm, do not run.
            if (alarm.getIntervalMs() == 5 * 60 * 1000) {
                shadowOf(alarms).fireAlarm(alarm);
            }
        }
        idle();
        // Null when the service has posted no out-of-range alert.
        return shadowOf(app.getSystemService(NotificationManager.class)).getNotification(ScanService.NOTIF_OOR_ID);
    }

    private static String opens(Notification notification) {
        Intent[] intents = shadowOf(notification.contentIntent).getSavedIntents();
        // The last saved intent is taken as the screen the notification opens.
        return intents[intents.length - 1].getComponent().getClassName();
    }

    @Test
    public void appStartScansAfter45SecondsAndOtherStartsAtOnce() {
        BluetoothAdapter radio = radioOn();
        // With EXTRA_APP_START there is no scan until 45 seconds of looper time pass. A second
        // start without the extra adds a callback at once, making two.
        start(track().putExtra(BitFinderApplication.EXTRA_APP_START, true));
        assertTrue(shadowOf(radio).getLeScanCallbacks().isEmpty());
        wait(Duration.ofSeconds(45));
        assertEquals(1, shadowOf(radio).getLeScanCallbacks().size());

        start(track());
        assertEquals(2, shadowOf(radio).getLeScanCallbacks().size());
    }

    @Test
    public void stopsWithoutAddressWithScanningOffOrWithoutPermission() {
        // A start without an address stops at once.
        assertTrue(shadowOf(start(new Intent(app, ScanService.class)).get()).isStoppedBySelf());

        // Coarse location is denied here; radioOn grants it again below.
        shadowOf(app).denyPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        assertTrue(shadowOf(start(track()).get()).isStoppedBySelf());

        radioOn();
        // With pref_tracking false the start stops. After pref_notifications is set true, still
        // with pref_tracking false, the service keeps running.
        preferences.edit().putBoolean("pref_tracking", false).commit();
        assertTrue(shadowOf(start(track()).get()).isStoppedBySelf());
        preferences.edit().putBoolean("pref_notifications", true).commit();
        ScanService tracking = start(track()).get();
        assertFalse(shadowOf(tracking).isStoppedBySelf());
        // It stays in the foreground while it scans.
        assertFalse(shadowOf(tracking).isForegroundStopped());
    }

    @Test
    public void sightingSavesTimeAndLocationWhichTheNextStartRestores() {
        radioOn();
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(48.8584);
        fix.setLongitude(2.2945);
        fix.setAccuracy(12f);
        fix.setTime(System.currentTimeMillis());
        LocationManager locationManager = app.getSystemService(LocationManager.class);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        shadowOf(locationManager).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        ServiceController<ScanService> controller = start(track());

        // A different address, even with a Fitbit model name, leaves the last update time at 0.
        sight(device("11:22:33:44:55:66", "Versa"), -50, null);
        assertEquals(0, binder(controller).getLastBleUpdateTime());
        sight(tracked, -60, null);
        assertTrue(binder(controller).getLastBleUpdateTime() > 0);
        // assertSame shows that the service keeps the very object the location manager returned.
        assertSame(fix, binder(controller).getLastGeoLocation());
        assertEquals(ADDRESS, preferences.getString(BitFinderApplication.EXTRA_DEVICE_ADDRESS, null));

        // A sticky restart has no intent: the saved address and location come back.
        ServiceController<ScanService> restarted = Robolectric.buildService(ScanService.class).create();
        // A null intent is how the system restarts a sticky service; this start id is 2.
        restarted.get().onStartCommand(null, 0, 2);
        Location restored = binder(restarted).getLastGeoLocation();
        assertEquals(ADDRESS, binder(restarted).getDeviceAddress());
        // Compared with a tolerance because the location is rebuilt from saved values, and
        // location_lat is stored as a float.
        assertEquals(48.8584, restored.getLatitude(), 1e-4);
        assertEquals(2.2945, restored.getLongitude(), 1e-4);
        assertEquals(12f, restored.getAccuracy(), 0f);
    }

    @Test
    public void outOfRangeAlertAfterFiveMinutesUnseenGoesWhenTheDeviceIsSeen() {
        outOfRangeAlertsOn();
        ServiceController<ScanService> controller = start(track());

        // The alarm fires soon after start, with the device never seen; with no saved location,
        // the alert opens MainActivity.
        Notification alert = fireOutOfRangeAlarm();
        assertEquals(MainActivity.class.getName(), opens(alert));
        sight(tracked, -60, null);
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(ScanService.NOTIF_OOR_ID));

        // At 4 min 54 s after the sighting, firing posts nothing; 2 s later the same firing alerts
        // again.
        wait(Duration.ofSeconds(4 * 60 + 54));
        assertNull(fireOutOfRangeAlarm());
        wait(Duration.ofSeconds(2));
        assertEquals(MainActivity.class.getName(), opens(fireOutOfRangeAlarm()));

        // Destroying the service also removes an alert that is showing.
        controller.destroy();
        assertNull(shadowOf(app.getSystemService(NotificationManager.class)).getNotification(ScanService.NOTIF_OOR_ID));
    }

    @Test
    public void outOfRangeAlertOpensTheMapWhenTheLocationIsKnown() {
        outOfRangeAlertsOn();
        // A saved address matching the tracked one, with a saved latitude and time, makes the
        // alert open MapsActivity instead.
        preferences.edit().putString(BitFinderApplication.EXTRA_DEVICE_ADDRESS, ADDRESS)
                .putFloat("location_lat", 48.8f).putLong("location_time", 1000L).commit();
        start(track());
        assertEquals(MapsActivity.class.getName(), opens(fireOutOfRangeAlarm()));
    }
}
