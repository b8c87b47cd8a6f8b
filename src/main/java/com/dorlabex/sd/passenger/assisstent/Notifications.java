/*
 * Posts one high-priority notification whose tap opens CreateOrders; on API 26+ it first makes
 * sure the channel exists, and a missing NotificationManager means nothing is shown.
 */
package com.dorlabex.sd.passenger.assisstent;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.dorlabex.sd.passenger.R;
import com.dorlabex.sd.passenger.activities.CreateOrders;

/**
 * Trip notifications. A tap opens the trip screen (CreateOrders).
 */
public class Notifications {

    /**
     * Every notification goes to this one channel whatever channelName is passed, because the id,
     * not the name, picks the channel.
     */
    public static final String CHANNEL_ID = "passenger_trip";

    /**
     * channelName names the channel (API 26+), title and message fill the notification, and id
     * identifies it: a later call with the same id replaces it.
     */
    public static void showNotification(Context context, String channelName, String title, String message, int id) {
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        if (notificationManager == null) {
            return;
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists keeps its first importance and takes only the
            // new name, so repeating it on each call is harmless.
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, channelName, NotificationManager.IMPORTANCE_HIGH);
            notificationManager.createNotificationChannel(channel);
        }

        Intent intent = new Intent(context, CreateOrders.class);
        // NEW_TASK lets a non-activity context start the screen; SINGLE_TOP reuses CreateOrders
        // when it is already on top.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            // FLAG_IMMUTABLE exists only from API 23, and newer Android versions require a
            // mutability flag.
            flags |= PendingIntent.FLAG_IMMUTABLE;
        }
        // The notification id doubles as the request code, so each id gets its own PendingIntent
        // and a repeated id updates it.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, intent, flags);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_launcher)
                .setContentTitle(title)
                .setContentText(message)
                .setStyle(new NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent);

        notificationManager.notify(id, builder.build());
    }
}
