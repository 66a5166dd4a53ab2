package org.cocos2dx.Poker21Pro_javascript;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.IBinder;

/**
 * The foreground service (type mediaProjection) that Android 10 and later require while the screen is
 * captured; Poker21Pro_Capture starts it on those versions and stops it when the capture is done.
 */
public class Poker21Pro_CaptureService extends Service {
    private static final String Poker21Pro_CHANNEL = "Poker21Pro_Capture";
    /** Run once the service is in the foreground: the media projection may be taken from then on. */
    static Runnable Poker21Pro_onForeground;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // Creating a channel that already exists has no effect, so doing it on each start does no
        // harm.
        manager.createNotificationChannel(new NotificationChannel(Poker21Pro_CHANNEL, "Screen capture", NotificationManager.IMPORTANCE_LOW));
        Notification notification = new Notification.Builder(this, Poker21Pro_CHANNEL)
                .setSmallIcon(android.R.drawable.ic_menu_camera)
                .setContentTitle("Screen capture")
                .build();
        // Must come before the callback runs, or taking the media projection throws; the type
        // needs Android 10.
        startForeground(1, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_MEDIA_PROJECTION);
        // Cleared before running, so a repeated start command does not capture twice.
        Runnable onForeground = Poker21Pro_onForeground;
        Poker21Pro_onForeground = null;
        if (onForeground != null) {
            onForeground.run();
        }
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
