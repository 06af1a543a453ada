/*
 * Runs the capture service, which clients in the same process reach through its LocalBinder.
 * onCreate raises the app-wide service count and then builds the one CaptureService.
 * updateNotification puts the service in the foreground with an icon that shows streaming or
 * waiting. shutdown leaves the foreground and lowers the count, at most once for each raise,
 * because the counted flag guards it. onDestroy first ends the capture client and then calls
 * shutdown, so whichever call runs first does the work.
 */
package com.vellevia.camlib.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.os.Binder;
import android.os.Build;
import android.os.IBinder;

import com.vellevia.camlib.ui.CaptureActivity;

import unnamed.CaptureService;
import unnamed.CoreApplication;
import unnamed.ErrorLogger;
import unnamed.Resources2;

/**
 * The capture service: counted by CoreApplication while it lives, it owns the CaptureService and
 * runs in the foreground with a notification.
 */
public class ServiceEx extends Service {
    private static final String CHANNEL_ID = "capture";
    private static final int NOTIFICATION_ID = 1;

    /**
     * The client casts the IBinder to this class, so this works only for callers in the same
     * process.
     */
    public class LocalBinder extends Binder {
        public ServiceEx getService() {
            return ServiceEx.this;
        }
    }

    private final IBinder binder = new LocalBinder();
    private CaptureService captureService;
    /**
     * True from onCreate until the first shutdown; it pairs each raise of the service count with
     * exactly one lowering.
     */
    private boolean counted = false;

    @Override
    public void onCreate() {
        super.onCreate();
        try {
            // counted first: the CaptureService reads the prefs and the registered objects
            counted = true;
            ((CoreApplication) getApplication()).adjustServiceCount(true);
            // If this throws, captureService stays null and getCaptureService returns null, but
            // the count has already been raised and is lowered only by shutdown.
            captureService = new CaptureService(this);
        } catch (Exception e) {
            ErrorLogger.logCritical("ServiceEx", "onCreate", e);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Not sticky: if the system kills the process, it does not recreate the service on its
        // own.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    public CaptureService getCaptureService() {
        return captureService;
    }

    /**
     * Ends the service's state: leaves the foreground and the count (once).
     */
    public synchronized void shutdown() {
        // Because the method is synchronized, the check and the clearing of counted happen
        // together, so calls from the capture thread's end and from onDestroy lower the count
        // once.
        if (!counted) {
            return;
        }
        counted = false;
        try {
            // true also removes the notification.
            stopForeground(true);
        } catch (Exception e) {
            ErrorLogger.logError("ServiceEx", "stopForeground", e);
        }
        ((CoreApplication) getApplication()).adjustServiceCount(false);
    }

    @Override
    public void onDestroy() {
        // ends the capture thread if it still runs (its end calls shutdown again, which is then a no-op)
        if (captureService != null) {
            captureService.getCaptureClient().end("ServiceEx");
        }
        shutdown();
        super.onDestroy();
    }

    public void updateNotification(boolean streaming) {
        try {
            Notification.Builder builder;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                NotificationManager manager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
                // This runs on every update, and creating a channel whose id already exists does
                // not reset that channel.
                manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID,
                        getString(Resources2.Strings.app_name), NotificationManager.IMPORTANCE_LOW));
                builder = new Notification.Builder(this, CHANNEL_ID);
            } else {
                // Before Android O, notifications have no channels.
                builder = new Notification.Builder(this);
            }
            Intent intent = new Intent(this, CaptureActivity.class);
            // Tapping the notification opens CaptureActivity; FLAG_IMMUTABLE keeps the wrapped
            // intent from being changed.
            builder.setSmallIcon(streaming ? Resources2.Drawables.ic_record : Resources2.Drawables.ic_wait)
                    .setContentTitle(getString(Resources2.Strings.app_name))
                    .setOngoing(true)
                    .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_IMMUTABLE));
            // Calling this again with the same id replaces the shown notification, so later calls
            // only swap the icon.
            startForeground(NOTIFICATION_ID, builder.build());
        } catch (Exception e) {
            ErrorLogger.logError("ServiceEx", "updateNotification", e);
        }
    }
}
