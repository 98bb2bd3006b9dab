/*
 * Stand-in for Firebase Cloud Messaging's service: a com.google.firebase.MESSAGING_EVENT intent
 * delivered to it is taken as a message to an app in the background. A notification message
 * ("gcm.n.e" = 1) is posted by the service itself: its title and body, on the channel the message
 * names or else on the manifest's com.google.firebase.messaging.default_notification_channel_id,
 * with the app's icon, and a tap that opens the package's launcher activity with the message's
 * data keys (all but "from" and the "google."/"gcm." keys) as extras. Any other message is handed
 * to onMessageReceived, which does nothing unless a subclass overrides it.
 */
package com.google.firebase.messaging;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

public class FirebaseMessagingService extends Service {

    private static int notificationCount;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null && "com.google.firebase.MESSAGING_EVENT".equals(intent.getAction())) {
            Bundle extras = intent.getExtras() != null ? intent.getExtras() : new Bundle();
            if ("1".equals(notificationValue(extras, "e"))) {
                showNotification(extras);
            } else {
                onMessageReceived(new RemoteMessage(extras));
            }
        }
        stopSelf(startId);
        return START_NOT_STICKY;
    }

    public void onMessageReceived(RemoteMessage remoteMessage) {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void showNotification(Bundle extras) {
        String channel = notificationValue(extras, "android_channel_id");
        if (channel == null) {
            try {
                Bundle metaData = getPackageManager().getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA).metaData;
                channel = metaData == null ? null : metaData.getString("com.google.firebase.messaging.default_notification_channel_id");
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
            }
        }

        Intent tap = getPackageManager().getLaunchIntentForPackage(getPackageName());
        for (String key : extras.keySet()) {
            if (!key.equals("from") && !key.startsWith("google.") && !key.startsWith("gcm.")) {
                tap.putExtra(key, extras.getString(key));
            }
        }
        int id = ++notificationCount;
        int flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ?
                PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_ONE_SHOT : PendingIntent.FLAG_ONE_SHOT;

        NotificationManagerCompat.from(this).notify(id, new NotificationCompat.Builder(this, channel)
                .setSmallIcon(getApplicationInfo().icon)
                .setContentTitle(notificationValue(extras, "title"))
                .setContentText(notificationValue(extras, "body"))
                .setAutoCancel(true)
                .setContentIntent(PendingIntent.getActivity(this, id, tap, flags))
                .build());
    }

    /** A notification key is sent as "gcm.n.<key>" or as "gcm.notification.<key>". */
    private static String notificationValue(Bundle extras, String key) {
        String value = extras.getString("gcm.n." + key);
        return value != null ? value : extras.getString("gcm.notification." + key);
    }
}
