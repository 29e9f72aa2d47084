/*
 * Sets up the process on launch. It chains crash handlers, then starts Crashlytics, Firebase and
 * Google Analytics, the notification channel and billing, then starts ScanService and an hourly
 * repeating alarm that starts it again. Static helpers route log lines and exceptions to
 * Crashlytics and events to Firebase. Because of that, logEvent only works once onCreate has
 * stored the Firebase instance. The billing inventory callback turns on XDK only when billing
 * reports the user as not paid. The track methods send each event both to the Google Analytics
 * tracker and to Firebase.
 */
package com.ixsano.android.bitfinder;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.support.multidex.MultiDexApplication;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.crashlytics.android.Crashlytics;
import com.crashlytics.android.core.CrashlyticsCore;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.ixsano.android.bitfinder.utils.Billing;
import com.ixsano.android.bitfinder.utils.FitbitDevice;
import com.ixsano.android.bitfinder.utils.iab.IabResult;
import com.ixsano.android.bitfinder.utils.iab.Inventory;

import io.fabric.sdk.android.Fabric;
import io.mysdk.locs.XDK;

import java.util.HashMap;
import java.util.Map;

public class BitFinderApplication extends MultiDexApplication {

    public enum TrackerName {
        APP_TRACKER,
        GLOBAL_TRACKER,
        ECOMMERCE_TRACKER,
    }

    public static final int REQUEST_CODE_LAUNCH_PURCHASE_WORKFLOW = 1010;
    public static final int REQUEST_CODE_LAUNCH_PURCHASE_SUBSCRIPTION_WORKFLOW = 1011;
    public static final int REQUEST_CODE_OOR = 2020;
    /**
     * Request code of the restart-alarm PendingIntent; with the same code and action plus
     * FLAG_UPDATE_CURRENT, a later createServiceRestartAlarm call gets the same PendingIntent back
     * and so replaces the alarm instead of adding one.
     */
    public static final int REQUEST_CODE_RESTART_SERVICE = 3030;
    /**
     * Used both as the channel id made in createNotificationChannel and by ScanService's
     * notification builders, so the two must stay equal.
     */
    public static final String CHANNEL_ID = "com.ixsano.android.bitfinder";
    protected static final String TAG = "BitFinderApplication";


    public static final String EXTRA_DEVICE = "extra_device";
    /**
     * Also used as the SharedPreferences key under which ScanService saves the tracked address.
     */
    public static final String EXTRA_DEVICE_ADDRESS = "extra_device_address";
    /**
     * Set by alarmReceiver on the restart intent it sends.
     */
    public static final String EXTRA_CLOCK_START = "extra_clock_start";
    /**
     * Set on the start intent sent from onCreate; ScanService then delays its first scan by 45
     * seconds.
     */
    public static final String EXTRA_APP_START = "extra_app_start";

    private Billing billing;

    /**
     * Makes XDK.init run at most once per application instance.
     */
    private boolean xModeInitialized;
    /**
     * Static, and created on first getBitFinderOptions call, so every caller shares one options
     * object.
     */
    private static BitFinderOptions options;
    private Tracker tracker;

    /**
     * Registered at runtime in createServiceRestartAlarm, so it only hears the restart broadcast
     * while this process is alive. A null action throws inside the try and is passed to report.
     */
    final private BroadcastReceiver alarmReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                if (intent.getAction().equals("com.ixsano.android.bitfinder.ALARM_START_SERVICE")) {
                    Intent serviceIntent = new Intent(context, ScanService.class);
                    serviceIntent.putExtra(EXTRA_CLOCK_START, true);
                    ContextCompat.startForegroundService(context, serviceIntent);
                }
            } catch (Exception e) {
                report(e);
            }
        }

    };

    /**
     * Channels only exist from API 26; below that nothing is created. IMPORTANCE_LOW shows the
     * notifications without sound.
     */
    private void createNotificationChannel() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            CharSequence name = "Bit-Finder channel name";
            int importance = NotificationManager.IMPORTANCE_LOW;
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, name, importance);
            channel.enableLights(true);
            channel.setLightColor(ContextCompat.getColor(this, R.color.color_style_background));
            channel.setShowBadge(true);
            channel.setLockscreenVisibility(Notification.VISIBILITY_PUBLIC);
            NotificationManager notificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(channel);
        }
    }


    /**
     * The cast holds only while the manifest names this class as the application.
     */
    public static BitFinderApplication getInstance(Activity activity) {
        return ((BitFinderApplication) activity.getApplication());
    }

    /**
     * Writes the line both to logcat and to the Crashlytics log sent with crash reports.
     */
    public static void log(String message) {
        Log.i(TAG, message);
        Crashlytics.log(message);
    }

    private static FirebaseAnalytics firebaseAnalytics;

    /**
     * Throws NullPointerException if called before onCreate has set firebaseAnalytics.
     */
    public static void logEvent(String eventName, Bundle eventData) {
        firebaseAnalytics.logEvent(eventName, eventData);
    }

    /**
     * Sends only the exception's message to Crashlytics, as a log line.
     */
    public static void report(Throwable e) {
        Crashlytics.log(e.getMessage());
    }

    /**
     * Called from the billing inventory callback; the flag keeps repeated inventory results from
     * initializing XDK again.
     */
    public void XModeInitialize() {
        if (!xModeInitialized) {
            BitFinderApplication.log("XModeInitialize");
            XDK.init(this);
            xModeInitialized = true;
        }
    }

    /**
     * Registers alarmReceiver for the restart action, then sets an inexact repeating alarm on the
     * elapsed-time clock that wakes the device. The alarm first fires one interval from now and
     * then repeats every interval, and the system may batch it with other alarms.
     */
    public void createServiceRestartAlarm(Context context) {
        AlarmManager alarmManager = ((AlarmManager) context.getSystemService(ALARM_SERVICE));

        context.registerReceiver(alarmReceiver, new IntentFilter("com.ixsano.android.bitfinder.ALARM_START_SERVICE"));
        PendingIntent alarmIntent =
                PendingIntent.getBroadcast(context,
                        REQUEST_CODE_RESTART_SERVICE,
                        new Intent("com.ixsano.android.bitfinder.ALARM_START_SERVICE"),
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // For example, at 10,000 ms elapsed time with the one-hour interval of 3,600,000 ms, the
        // first alarm is due at 3,610,000 ms.
        long startTime = SystemClock.elapsedRealtime() + ScanService.RESTART_ALARM_INTERVAL;

        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME_WAKEUP,
                startTime,
                ScanService.RESTART_ALARM_INTERVAL, alarmIntent);
    }

    /**
     * Exception reporting is off in this tracker, so uncaught exceptions reach only the handlers
     * set up in onCreate.
     */
    public void createTracker() {
        tracker = GoogleAnalytics.getInstance(this).newTracker(R.xml.app_tracker);
        tracker.enableAdvertisingIdCollection(true);
        tracker.enableExceptionReporting(false);
    }

    public Billing getBilling() {
        return billing;
    }

    public BitFinderOptions getBitFinderOptions() {

        if (options == null) {
            options = new BitFinderOptions();
        }
        return options;
    }

    public boolean isXModeInitialized() {
        return xModeInitialized;
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * Order matters. firebaseAnalytics is set before anything calls logEvent, createTracker runs
     * before any track method uses tracker, and the channel exists before ScanService posts its
     * foreground notification. AnalyticsTrackers.initialize succeeds here because onCreate runs
     * once per process.
     */
    @Override
    public void onCreate() {

        super.onCreate();
        Log.d(TAG, "onCreate()");

        // Installed first so the HTC wrapper below picks up this reporting handler as its
        // fallback. It reports, then hands on to the system's handler.
        final Thread.UncaughtExceptionHandler systemHandler =
                Thread.getDefaultUncaughtExceptionHandler();
        Thread.setDefaultUncaughtExceptionHandler(
                new Thread.UncaughtExceptionHandler() {
                    @Override
                    public void uncaughtException(Thread thread, Throwable e) {
                        report(e);
                        // There may be no earlier default handler, in which case the reporting
                        // handler stops after reporting.
                        if (systemHandler != null) {
                            systemHandler.uncaughtException(thread, e);
                        }
                    }
                });
        // The wrapper installed here consumes an IllegalStateException whose message names the
        // adapter being off by only logging it, so that exception never reaches the reporting
        // handler below it. Every other exception goes on to that handler.
        if (Build.MANUFACTURER.equalsIgnoreCase("htc")) {

            final Thread.UncaughtExceptionHandler defaultHandler =
                    Thread.getDefaultUncaughtExceptionHandler();
            Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
                @Override
                public void uncaughtException(Thread thread, Throwable e) {
                    if (e instanceof IllegalStateException
                            && e.getMessage().contains("BT Adapter is not turned ON")) {
                        BitFinderApplication.log("Got HTC BT Adapter exception: " + e.getMessage());
                    } else if (defaultHandler != null) {
                        defaultHandler.uncaughtException(thread, e);
                    }
                }
            });
        }

        // Initialize Fabric with Crashlytics enabled.
        Fabric.with(this, new Crashlytics.Builder().core(new CrashlyticsCore.Builder().disabled(false).build()).build());

        // Must come before any logEvent call, including the one AutoStart makes.
        firebaseAnalytics = FirebaseAnalytics.getInstance(this);


        AnalyticsTrackers.initialize(this);
        createTracker();

        // init fitbit devices
        FitbitDevice.init();

        createNotificationChannel();

        // init Billing
        billing = Billing.initialize(this, false, new Billing.Callback() {
            @Override
            public void onSetupComplete(IabResult iabResult) {

            }

            @Override
            public void onInventory(Billing billing, Inventory inventory) {
                // isPaid returns a Boolean where null means the paid state is not yet known; XDK
                // starts only on a known false.
                if (billing.isPaid() != null) {
                    if(!billing.isPaid()) {
                        XModeInitialize();
                    }
                }
            }

            @Override
            public void onPurchase(Billing billing, IabResult iabResult) {

            }

            @Override
            public void onPremium(Billing billing) {
            }
        });

        // The EXTRA_APP_START flag makes ScanService wait 45 seconds before starting its scan.
        Intent intent = new Intent(this, ScanService.class);
        intent.putExtra(EXTRA_APP_START, true);
        ContextCompat.startForegroundService(this, intent);

        // Ensure that we are, in fact, restarted periodically
        createServiceRestartAlarm(this);

        log("App created");
    }

    /**
     * Maps each seen device address to whether FitbitDevice recognised it, so each address is
     * checked and reported at most once per process, matching or not.
     */
    private Map<String, Boolean> trackedDeviceNames = new HashMap<String, Boolean>();

    /**
     * Synchronized because it reads and then writes trackedDeviceNames. The first call for an
     * address sends a Device event to both analytics back ends, but only when that device is
     * recognised.
     */
    public synchronized void trackDeviceNameEvent(BluetoothDevice device) {

        final String address = device.getAddress();
        if (!trackedDeviceNames.containsKey(address)) {
            boolean isTrackedDevice = FitbitDevice.isThisANamedBluetoothDevice(device);
            trackedDeviceNames.put(device.getAddress(), isTrackedDevice);

            if (isTrackedDevice) {
                final String deviceName = device.getName();
                tracker.send(new HitBuilders.EventBuilder()
                        .setCategory("Device")
                        .setAction(deviceName)
                        .setLabel(address)
                        .build());

                Bundle eventData = new Bundle();
                eventData.putString(FirebaseAnalytics.Param.ITEM_NAME, deviceName);
                eventData.putString(FirebaseAnalytics.Param.ITEM_ID, address);
                logEvent("Device", eventData);
            }
        }
    }

    /**
     * Sends the text as a Google Analytics IAB event and as a Firebase purchase event with the
     * text as item name.
     */
    public synchronized void trackPremiumEvent(String text) {

        tracker.send(new HitBuilders.EventBuilder()
                .setAction(text)
                .setCategory("IAB")
                .build());

        Bundle eventData = new Bundle();
        eventData.putString(FirebaseAnalytics.Param.ITEM_NAME, text);
        logEvent(FirebaseAnalytics.Event.ECOMMERCE_PURCHASE, eventData);
    }

    /**
     * Sends the text as a Google Analytics UX event and as a Firebase UX event, with the text
     * under both item name and action.
     */
    public void trackUxEvent(String text) {

        tracker.send(new HitBuilders.EventBuilder()
                .setCategory("UX")
                .setAction(text)
                .build());

        Bundle eventData = new Bundle();
        eventData.putString(FirebaseAnalytics.Param.ITEM_NAME, text);
        eventData.putString("action", text);
        logEvent("UX", eventData);
    }
}
