/*
 * Robolectric tests of process start and app-wide wiring, run on the application created for each
 * test. App start must install a crash handler that logs to Crashlytics and then passes the
 * throwable on. It must also build the analytics trackers and the Fitbit model set, create the
 * notification channel, treat the user as unpaid, start ScanService with the app-start extra and
 * schedule a repeating restart alarm. Further tests check that a boot broadcast and that alarm
 * both start the service, and that analytics calls reach the tracker and Firebase logs.
 */
package com.ixsano.android.bitfinder;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Bundle;

import com.ixsano.android.bitfinder.utils.Billing;
import com.ixsano.android.bitfinder.utils.FitbitDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlarmManager;

/** The app start, the boot start, the hourly restart and analytics. */
public class ApplicationTest extends AppTest {

    @Test
    public void appStartSetsUpReportingBillingAndTheService() {
        // Lets anything queued on the main looper during app start run before the checks.
        idle();
        // Calling the default handler directly plays the part of a crash on this thread.
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(),
                new RuntimeException("boom"));
        assertTrue(logs("Crashlytics").contains("boom"));
        assertTrue(logs("Fabric").get(0).startsWith("started Crashlytics"));
        assertNotNull(AnalyticsTrackers.getInstance());
        // Passes only if app start built the model set, since isThisAFitbit reads it.
        assertTrue(FitbitDevice.isThisAFitbit(device("C4:7C:8D:00:00:01", "Charge 2")));
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        assertNotNull(notifications.getNotificationChannel(BitFinderApplication.CHANNEL_ID));

        // The billing stand-in answers unpaid: ads on, XDK started.
        assertEquals(Boolean.FALSE, ((BitFinderApplication) app).getBilling().isPaid());
        assertTrue(Billing.getShowAds());
        assertTrue(((BitFinderApplication) app).isXModeInitialized());

        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScanService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra(BitFinderApplication.EXTRA_APP_START, false));
        ShadowAlarmManager.ScheduledAlarm alarm =
                shadowOf(app.getSystemService(AlarmManager.class)).getNextScheduledAlarm();
        assertEquals(ScanService.RESTART_ALARM_INTERVAL, alarm.getIntervalMs());
    }

    @Test
    public void uncaughtExceptionIsReportedThenHandedToTheSystemHandler() throws Exception {
        // The host starts the app with the system's handler in place.
        List<Throwable> crashes = new ArrayList<>();
        // A recording handler is put in place before onCreate runs again, so the test can see
        // whether the app's handler hands the throwable on. The instance reset below lets onCreate
        // build the trackers anew.
        Thread.setDefaultUncaughtExceptionHandler((thread, e) -> crashes.add(e));
        setStatic(AnalyticsTrackers.class, "instance", null);
        app.onCreate();

        RuntimeException boom = new RuntimeException("boom");
        Thread.getDefaultUncaughtExceptionHandler().uncaughtException(Thread.currentThread(), boom);
        assertTrue(logs("Crashlytics").contains("boom"));
        // The list holding exactly the same object once shows that it was passed on once,
        // unchanged.
        assertEquals(Collections.singletonList(boom), crashes);
    }

    @Test
    public void bootStartsTheService() {
        shadowOf(app).clearStartedServices();
        // idle lets the boot receiver run before the started service is read.
        app.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScanService.class.getName(), service.getComponent().getClassName());
        // The boot start is also logged as an auto_start analytics event.
        assertTrue(logs("FirebaseAnalytics").contains("auto_start"));
    }

    @Test
    public void hourlyAlarmRestartsTheServiceAsAClockStart() {
        // Clearing the earlier starts leaves only what the alarm causes.
        shadowOf(app).clearStartedServices();
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // peek leaves the alarm scheduled; firing it sends its pending intent.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());
        idle();
        Intent service = shadowOf(app).getNextStartedService();
        assertEquals(ScanService.class.getName(), service.getComponent().getClassName());
        assertTrue(service.getBooleanExtra(BitFinderApplication.EXTRA_CLOCK_START, false));
    }

    @Test
    public void analyticsReachTheStandIns() {
        BitFinderApplication application = (BitFinderApplication) app;
        application.trackDeviceNameEvent(device("C4:7C:8D:00:00:01", "Charge 2"));
        // Sending the same device twice must yield one tracker hit for its name, as the count
        // below requires.
        application.trackDeviceNameEvent(device("C4:7C:8D:00:00:01", "Charge 2"));
        // A device with no name must not send its address to the tracker.
        application.trackDeviceNameEvent(device("11:22:33:44:55:66", null));
        application.trackUxEvent("Share Button");
        application.trackPremiumEvent("IAB");
        BitFinderApplication.logEvent("custom", new Bundle());

        String hits = logs("Tracker").toString();
        // split gives one more piece than there are matches, and the list text ends in ']' so no
        // trailing piece is dropped. One match gives two pieces, minus one is 1.
        assertEquals(1, hits.split("&ea=Charge 2").length - 1);
        assertTrue(hits.contains("&ec=UX") && hits.contains("&ec=IAB"));
        assertEquals(0, hits.split("11:22:33:44:55:66").length - 1);
        String events = logs("FirebaseAnalytics").toString();
        assertTrue(events.contains("Device") && events.contains("UX") && events.contains("ecommerce_purchase"));
        assertTrue(events.contains("custom"));
        // Repeated get calls for a target return the same tracker object.
        assertSame(AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP),
                AnalyticsTrackers.getInstance().get(AnalyticsTrackers.Target.APP));
    }
}
