/*
 * Keeps camera and microphone capture running as a foreground service with an ongoing
 * notification. start asks the system to launch it as a foreground service and stop ends it. Each
 * start command builds the notification channel on API 26 and later, then promotes the service
 * with the camera and microphone foreground types. It offers no binding and is not recreated by
 * the system after being killed.
 */
package org.cocos2dx.Poker21Pro_javascript;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ServiceInfo;
import android.os.Build;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.ServiceCompat;
import androidx.core.content.ContextCompat;

/** Foreground service that keeps camera and microphone capture alive while a desk broadcasts. */
public class AgoraCaptureForegroundService extends Service {
    private static final String CHANNEL_ID = "agora_capture";
    private static final int NOTIFICATION_ID = 1101;

    public static void start(Context ctx) {
        // On API 26 and later a service started this way must call startForeground soon after,
        // which onStartCommand does on each start.
        ContextCompat.startForegroundService(ctx, new Intent(ctx, AgoraCaptureForegroundService.class));
    }

    public static void stop(Context ctx) {
        ctx.stopService(new Intent(ctx, AgoraCaptureForegroundService.class));
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The app's own label names both the channel and the notification.
        CharSequence label = getApplicationInfo().loadLabel(getPackageManager());
        // Notification channels exist only from API 26; on older versions the builder ignores the
        // channel id.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            ((NotificationManager) getSystemService(NOTIFICATION_SERVICE)).createNotificationChannel(
                    new NotificationChannel(CHANNEL_ID, label, NotificationManager.IMPORTANCE_LOW));
        }
        Notification n = new NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.presence_video_online)
                .setContentTitle(label)
                .setOngoing(true)
                .build();
        // ServiceCompat passes the camera|microphone types on API 29+ and leaves them out below.
        ServiceCompat.startForeground(this, NOTIFICATION_ID, n,
                ServiceInfo.FOREGROUND_SERVICE_TYPE_CAMERA | ServiceInfo.FOREGROUND_SERVICE_TYPE_MICROPHONE);
        // If the process is killed the service stays down until start is called again.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        // The service is only started, never bound.
        return null;
    }
}
