/*
 * Builds high-priority notifications carrying the app's dialog icon, a fixed title and the given
 * message, creating their channel on first use. buildNotification calls createNotificationChannel
 * before building, and on Android O and later attaches the same channel id to the builder. Below O
 * neither step touches channels.
 */
package com.mirorix.vipre.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.mirorix.vipre.resources.DrawableResources;

public class NotificationHelper {

    public static Notification buildNotification(Context context, String channelId, int notificationId, String message) {
        createNotificationChannel(context, channelId);
        final Intent intent = new Intent();
        final PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent, 0);

        final Notification.Builder builder = new Notification.Builder(context)
                .setOnlyAlertOnce(true) // only alert the first time the notification is shown
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setLargeIcon(BitmapFactory.decodeResource(context.getResources(), DrawableResources.ic_dialog_vipre))
                .setSmallIcon(DrawableResources.ic_dialog_vipre, 0)
                .setContentTitle("Examplesoft Device Protection Services")
                .setContentText(message)
                .setWhen(System.currentTimeMillis());
        // A notification posted without a channel is not shown on API 26 and later, so this id
        // must match the channel created above.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            builder.setChannelId(channelId);
        }
        return builder.build();
    }

    /**
     * A channel already registered under channelId is left untouched, so the settings below apply
     * only when it is first created.
     */
    private static void createNotificationChannel(Context context, String channelId) {
        final NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        // The user-visible name of the channel.
        final String channelName = "Examplesoft Service Notifications";

        // Configure the notification channel.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = notificationManager.getNotificationChannel(channelId);
            if (channel == null) {
                channel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_DEFAULT);
                channel.setDescription(channelName);
                channel.enableLights(false);
                channel.enableVibration(false);
                // Replaces the IMPORTANCE_DEFAULT given to the constructor before registration, so
                // the channel starts at low importance, which makes no sound. On O and later the
                // channel's importance, not the builder's PRIORITY_HIGH, decides how the
                // notification is shown.
                channel.setImportance(NotificationManager.IMPORTANCE_LOW);
                notificationManager.createNotificationChannel(channel);
            }
        }
    }
}
