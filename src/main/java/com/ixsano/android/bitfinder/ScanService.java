/*
 * Foreground service that scans over BLE for one tracked device address, records when and where it
 * last saw it, and posts an out-of-range notification. onStartCommand takes the address from the
 * intent extra or from saved preferences and stops the service when there is nothing to track.
 * Otherwise it restores the saved location, posts a scan start, and schedules a five-minute
 * repeating alarm. Each sighting of the tracked address updates the binder's state, cancels the
 * out-of-range notification and saves the location. Each alarm checks how long ago the last
 * sighting was. A change to the address, tracking or notification preferences sends a fresh start
 * command, so everything is worked out again.
 */
package com.ixsano.android.bitfinder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.app.TaskStackBuilder;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.location.Location;
import android.location.LocationManager;
import android.os.Binder;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.SystemClock;
import android.preference.PreferenceManager;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.ixsano.android.bitfinder.activities.MainActivity;
import com.ixsano.android.bitfinder.activities.MapsActivity;
import com.ixsano.android.bitfinder.utils.BleScannerSingle;
import com.ixsano.android.bitfinder.utils.Utils;

import java.util.concurrent.TimeUnit;

public class ScanService extends Service implements
        SharedPreferences.OnSharedPreferenceChangeListener {

    /**
     * One hour in milliseconds (3,600,000); the application's restart alarm also uses it.
     */
    public static final long RESTART_ALARM_INTERVAL = 60 * 60 * 1000L;

    /**
     * The device not in range identifier for its notification.
     */
    public static final int NOTIF_OOR_ID = 1;
    /**
     * Kept apart from NOTIF_OOR_ID, so clearNotification never removes the foreground
     * notification.
     */
    public static final int NOTIF_SERVICE_ID = 2;

    /**
     * Used both to build oorAlarmIntent and to match broadcasts in oorReceiver.
     */
    private final String oorAlarmAction = "com.ixsano.android.bitfinder.ALARM_OOR_NOTIFY";

    private PendingIntent oorAlarmIntent;
    /**
     * Only location fixes newer than this are saved. It starts at 0 in each service instance, so
     * the first fix with a positive time is always written.
     */
    private long lastLocationTime = 0;

    /**
     * Limits the bitfinder_notification analytics event to the first out-of-range notification per
     * service instance.
     */
    private boolean notificationShown = false;

    /**
     * Holds last value set by a client.
     */
    private ScanServiceBinder binder;
    private SharedPreferences preferences;
    /**
     * Created once, inside the first delayed scan run, and reused by later start commands.
     */
    private BleScannerSingle scanner;
    /**
     * Holds the delayed scan start, so that onDestroy can drop it.
     */
    private final Handler handler = new Handler();

    public ScanService() {
        startForegroundWithRetry(new Handler());
    }

    /**
     * Called from the scanner's callback. A sighting of the tracked address sets the binder's last
     * sighting time and clears the out-of-range notification. When pref_tracking is on (default
     * true), it also stores the last known location in the binder, even when that is null.
     * Exceptions are reported rather than thrown back into the scan callback.
     */
    public void onLeScan(final BluetoothDevice device, int rssi,
                          byte[] scanRecord) {
        try {
            final String deviceAddress = binder.getDeviceAddress();

            if (device.getAddress().equals(deviceAddress)) {
                long timestamp = System.currentTimeMillis();
                binder.setLastBleUpdateTime(timestamp);
                clearNotification();

                if (preferences.getBoolean("pref_tracking", true)) {

                    Location location = Utils.getLastKnownLocation(this);
                    binder.setLastGeoLocation(location);

                    // For example, with lastLocationTime at 1,000 a fix timed 1,000 is skipped and
                    // one timed 1,500 is saved.
                    if (location != null && location.getTime() > lastLocationTime) {

                        // The address is saved together with the location so that onStartCommand
                        // can tell the saved location belongs to this device. A change to the
                        // stored address fires onSharedPreferenceChanged and so a new start
                        // command.
                        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
                        editor.putString(BitFinderApplication.EXTRA_DEVICE_ADDRESS, deviceAddress);
                        editor.putFloat("location_lat", (float) location.getLatitude());
                        editor.putFloat("location_long", (float) location.getLongitude());
                        editor.putFloat("location_accuracy", location.getAccuracy());
                        editor.putLong("location_time", location.getTime());
                        editor.putLong("ble_scan_time", binder.getLastBleUpdateTime());
                        editor.apply();

                        lastLocationTime = location.getTime();
                        Log.d("ScanService.onLeScan", deviceAddress + " @ " + location);
                    }
                }
            }
        } catch (Exception e) {
            BitFinderApplication.report(e);
        }
    }

    /**
     * Minimum-priority notification used to keep the service in the foreground on the channel
     * created by the application.
     */
    private NotificationCompat.Builder buildServiceNotification() {
        return new NotificationCompat.Builder(this, BitFinderApplication.CHANNEL_ID)
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setCategory(Notification.CATEGORY_SERVICE)
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setPriority(NotificationCompat.PRIORITY_MIN)
                .setAutoCancel(true)
                .setLocalOnly(true);
    }

    /**
     * Builder without a channel id, used by onCreate below API 26.
     */
    private NotificationCompat.Builder buildLegacyNotification() {
        return new NotificationCompat.Builder(this)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setVisibility(Notification.VISIBILITY_PRIVATE)
                .setAutoCancel(true)
                .setLocalOnly(true);
    }

    /**
     * Builder for the out-of-range alert. setOnlyAlertOnce makes each re-post under the same id
     * update silently after the first alert.
     */
    private NotificationCompat.Builder buildNotification(Context context) {
        return new NotificationCompat.Builder(context, BitFinderApplication.CHANNEL_ID)
                .setSmallIcon(R.drawable.notification_icon)
                .setContentTitle(getApplicationContext().getString(R.string.app_name))
                .setColor(ContextCompat.getColor(this, R.color.color_style_background))
                .setAutoCancel(true)
                .setOnlyAlertOnce(true)
                .setVisibility(NotificationCompat.VISIBILITY_PRIVATE)
                .setLocalOnly(true);
    }

    /**
     * Cancels only the out-of-range notification.
     */
    public void clearNotification() {

        NotificationManager notificationManager = (NotificationManager)
                getSystemService(Context.NOTIFICATION_SERVICE);

        if (notificationManager != null) {
            notificationManager.cancel(NOTIF_OOR_ID);
        }
    }

    /**
     * Runs only while pref_notifications is on (default true here). With no known location a tap
     * opens MainActivity; with one it opens MapsActivity with MainActivity behind it in the back
     * stack. FLAG_UPDATE_CURRENT with request code 0 reuses one PendingIntent and refreshes it
     * each time.
     */
    public void createNotification(Context context, long timestamp, long lastBleUpdateTime) {

        if (preferences.getBoolean("pref_notifications", true)) {

            TaskStackBuilder stackBuilder = TaskStackBuilder.create(context);

            Intent resultIntent;
            if (binder.getLastGeoLocation() == null) {
                resultIntent = new Intent(context, MainActivity.class);
            } else {
                stackBuilder.addParentStack(MainActivity.class);
                resultIntent = new Intent(context, MapsActivity.class);
            }

            stackBuilder.addNextIntent(resultIntent);

            PendingIntent resultPendingIntent =
                    stackBuilder.getPendingIntent(
                            0,
                            PendingIntent.FLAG_UPDATE_CURRENT
                    );

            NotificationCompat.Builder config = buildNotification(context)
                    .setContentIntent(resultPendingIntent)
                    .setWhen(lastBleUpdateTime);
            Bundle params = new Bundle();
            params.putString("message", "Out of range");

            if (binder.getLastGeoLocation() == null) {
                config.setContentText(getApplicationContext().getString(R.string.notification_message));
            } else {
                config.setContentText(getApplicationContext().getString(R.string.notification_message_geo));
                params.putString("location", binder.getLastGeoLocation().toString());
            }

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            if (notificationManager != null) {
                notificationManager.notify(NOTIF_OOR_ID, config.build());

                if (!notificationShown) {
                    BitFinderApplication.logEvent("bitfinder_notification", params);
                    notificationShown = true;
                }
            }
        }
    }

    /**
     * True when either preference is on; note that pref_notifications defaults to false here.
     */
    private boolean isBackgroundScanEnabled() {
        boolean tracking = preferences.getBoolean("pref_tracking", true);
        boolean notifications = preferences.getBoolean("pref_notifications", false);

        return tracking || notifications;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Null if onCreate failed before creating the binder.
        return binder;
    }

    /**
     * startForeground comes first because a service started with startForegroundService must call
     * it soon or the system stops the app. The binder, preferences and alarm PendingIntent are all
     * created here; if any step throws, the exception is reported and later methods find those
     * fields null.
     */
    @Override
    public void onCreate() {
        try {
            super.onCreate();
            Log.d("ScanService", "onCreate");

            if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                startForeground(NOTIF_SERVICE_ID, buildServiceNotification().build());
            } else {
                startForeground(NOTIF_SERVICE_ID, buildLegacyNotification().build());
            }
            foregroundStarted = true;

            binder = new ScanServiceBinder();
            preferences = PreferenceManager.getDefaultSharedPreferences(this);
            preferences.registerOnSharedPreferenceChangeListener(this);

            // scheduleOorAlarm uses this same PendingIntent to cancel and to set, so the earlier
            // alarm is the one cancelled.
            oorAlarmIntent = PendingIntent.getBroadcast(this, BitFinderApplication.REQUEST_CODE_OOR,
                    new Intent(oorAlarmAction), PendingIntent.FLAG_UPDATE_CURRENT);
            registerReceiver(oorReceiver, new IntentFilter(oorAlarmAction));
        } catch (Exception e) {
            BitFinderApplication.report(e);
        }
    }

    @Override
    public void onDestroy() {

        try {
            Log.d("ScanService", "onDestroy");

            unregisterReceiver(oorReceiver);
            preferences.unregisterOnSharedPreferenceChangeListener(this);
            // Drops a pending delayed scan start so it cannot run after the service is gone.
            handler.removeCallbacksAndMessages(null);

            if (scanner != null) {
                scanner.stopScan(this);
            }
            clearNotification();
        } catch (Exception e) {
            BitFinderApplication.report(e);
        }
    }

    /**
     * Each start command calls startForeground again, since every startForegroundService call
     * needs it.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {

        Log.d("ScanService", "onStartCommand");
        super.onStartCommand(intent, flags, startId);

        try {
            startForeground(NOTIF_SERVICE_ID, buildServiceNotification().build());
            foregroundStarted = true;
            String address;
            // The intent is null when the system restarts a sticky service, and the start intents
            // from onSharedPreferenceChanged carry no address; both fall back to the saved
            // address.
            if (intent == null) address = null;
            else address = intent.getStringExtra(BitFinderApplication.EXTRA_DEVICE_ADDRESS);
            final String trackedAddress =
                    address == null ? preferences.getString(
                            BitFinderApplication.EXTRA_DEVICE_ADDRESS, null) :
                            address;
            if (trackedAddress != null) {
                binder.setDeviceAddress(trackedAddress);
            }

            // START_NOT_STICKY keeps the system from restarting a service that has nothing to do.
            if (trackedAddress == null || !isBackgroundScanEnabled()) {
                Log.d("ScanService", "background scan not required");
                stopSelf();
                return START_NOT_STICKY;
            } else if (!Utils.checkPermissions(this)) {
                Log.e("ScanService", "checkPermissions returned false");
                stopSelf();
                return START_NOT_STICKY;
            } else if (trackedAddress.equals(preferences.getString(
                    BitFinderApplication.EXTRA_DEVICE_ADDRESS, null))) {
                // The provider name is only a label; all the values come from preferences.
                Location location = new Location(LocationManager.NETWORK_PROVIDER);

                location.setAccuracy(preferences.getFloat("location_accuracy", 0f));
                location.setLatitude(preferences.getFloat("location_lat", 0f));
                location.setLongitude(preferences.getFloat("location_long", 0f));
                location.setTime(preferences.getLong("location_time", 0));

                if (location.getTime() != 0) {
                    Log.d("ScanService", "location retrieved " + location);
                    binder.setLastGeoLocation(location);
                } else {
                    binder.setLastGeoLocation(null);
                }
            } else {
                binder.setLastGeoLocation(null);
            }

            // Only the application's own start intent sets this flag.
            boolean appStart = intent != null && intent.getBooleanExtra(BitFinderApplication.EXTRA_APP_START, false);

            // Posted even with a zero delay, so the scan starts after this method returns. Each
            // start command posts one more run, and each run calls startScan.
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    Log.i("ScanService", "tracking " + trackedAddress);

                    if (scanner == null) {
                        scanner = new BleScannerSingle(trackedAddress,
                                new BluetoothAdapter.LeScanCallback() {
                                    @Override
                                    public void onLeScan(BluetoothDevice device, int rssi,
                                                         byte[] scanRecord) {
                                        ScanService.this.onLeScan(device, rssi, scanRecord);
                                    }
                                });
                    }
                    scanner.startScan(ScanService.this);
                }
            }, appStart ? TimeUnit.SECONDS.toMillis(45) : 0);

            // pref_notifications defaults to false here, so the alarm is set only when it is
            // explicitly on.
            if (preferences.getBoolean("pref_notifications", false)) {
                scheduleOorAlarm();
            }
        } catch (Exception e) {
            BitFinderApplication.report(e);
            // START_REDELIVER_INTENT asks the system to restart the service with this same intent;
            // the normal path returns START_STICKY, which restarts it with a null intent.
            return START_REDELIVER_INTENT;
        }
        return START_STICKY;
    }

    /**
     * Called when shared prefs are updated.
     *
     * @param sharedPreferences Updated preferences.
     * @param key               Updated key.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {

        Log.d("ScanService", "onSharedPreferenceChanged: " + key);

        switch (key) {
            case BitFinderApplication.EXTRA_DEVICE_ADDRESS:
            case "pref_notifications":
            case "pref_tracking":
                Intent scanIntent = new Intent(this, ScanService.class);
                ContextCompat.startForegroundService(this, scanIntent);
                break;
            default:
                break;
        }
    }

    /**
     * Notifies when more than 4 min 55 s have passed since the last sighting. For example, a
     * sighting 296,000 ms ago gives now − 296,000 + 300,000 = now + 4,000, which is below now +
     * 5,000, so it notifies. A device never seen has time 0 and always qualifies.
     */
    private void notifyIfOutOfRange(Context context) {

        final long now = System.currentTimeMillis();
        final long lastBleScanTime = binder.getLastBleUpdateTime();
        final long fiveMinutes = 1000 * 60 * 5;
        final long oneSecond = 1000;

        if (lastBleScanTime + fiveMinutes < now + 5 * oneSecond) {
            createNotification(context, now, lastBleScanTime);
        }
    }

    private boolean foregroundStarted = false;
    /**
     * Upper bound on failed attempts in startForegroundWithRetry.
     */
    private int foregroundRetries = 50;

    /**
     * Only acts on API 26 and above. Each failure uses up one retry and posts another attempt 1 ms
     * later, so attempts stop after a success or after 50 failures.
     */
    private void startForegroundWithRetry(final Handler handler) {
        if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O && !foregroundStarted
                && foregroundRetries != 0) {
            try {
                startForeground(NOTIF_SERVICE_ID, buildServiceNotification().build());
                foregroundStarted = true;
            } catch (Exception e) {
                foregroundRetries -= 1;
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        startForegroundWithRetry(handler);
                    }
                }, 1);
            }
        }
    }

    /**
     * Cancelling first keeps repeated start commands from stacking alarms. The first alarm is due
     * five minutes from now and then every five minutes. ELAPSED_REALTIME does not wake the
     * device, so alarms due during sleep arrive at the next wake.
     */
    private void scheduleOorAlarm() {

        AlarmManager alarmManager = (AlarmManager) getSystemService(Context.ALARM_SERVICE);

        alarmManager.cancel(oorAlarmIntent);

        int timeToFirstAlarm = 5 * 60 * 1000;

        long startTime = SystemClock.elapsedRealtime() + timeToFirstAlarm;

        alarmManager.setInexactRepeating(
                AlarmManager.ELAPSED_REALTIME,
                startTime,
                timeToFirstAlarm, oorAlarmIntent);
        BitFinderApplication.log("ScanService: Created OOR alarm");
    }

    /**
     * Registered in onCreate and unregistered in onDestroy.
     */
    private final BroadcastReceiver oorReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                Log.d("AlarmReceiver", "onReceive:" + intent);
                if (intent.getAction().equals(oorAlarmAction)) {
                    notifyIfOutOfRange(context);
                }
            } catch (Exception e) {
                BitFinderApplication.report(e);
            }
        }
    };

    /**
     * State shared with bound clients. Only the enclosing service can call the private setters,
     * while clients read through the getters.
     */
    public class ScanServiceBinder extends Binder {
        private long lastBleUpdateTime = 0;
        private Location lastGeoLocation;
        private String deviceAddress;

        private void setLastBleUpdateTime(long lastTime) {
            lastBleUpdateTime = lastTime;
        }

        private void setLastGeoLocation(Location lastGeoLocation) {
            this.lastGeoLocation = lastGeoLocation;
        }

        private void setDeviceAddress(String deviceAddress) {
            this.deviceAddress = deviceAddress;
        }

        public String getDeviceAddress() {
            return deviceAddress;
        }

        public long getLastBleUpdateTime() {
            return lastBleUpdateTime;
        }

        public Location getLastGeoLocation() {
            return lastGeoLocation;
        }
    }
}
