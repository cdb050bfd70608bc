/*
 * Handles the alarm that fires when a countdown ends while its screen is away, posting a
 * timer-finished notification whose tap opens MainActivity. onReceive builds the tap intent once
 * and passes it to one of two builders chosen by SDK level. From Android O, a notification channel
 * carries the sound, lights and vibration; below O, the notification sets its own sound.
 */
package com.welberio.phototools.countdown;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.AudioAttributes;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.support.v4.app.NotificationCompat;

import com.welberio.phototools.common.AppState;
import com.welberio.phototools.free.R;
import com.welberio.phototools.ui.MainActivity;

public class TimerExpiredReceiver extends BroadcastReceiver {

    /**
     * On versions before O, the sound is set on the notification itself, and auto-cancel removes
     * it on tap. It is posted with id 0 and the channel path uses id 1, so each path replaces only
     * its own earlier notice.
     */
    private void showLegacyNotification(Context context, PendingIntent contentIntent) {
        // build notification
        NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(context);
        notificationBuilder
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                .setContentTitle(context.getString(R.string.app_name))
                .setAutoCancel(true)
                .setContentText(context.getString(R.string.timer_finished))
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setContentIntent(contentIntent);
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

        notificationManager.notify(0, notificationBuilder.build());
    }

    private void showChannelNotification(Context context, PendingIntent contentIntent) {
        NotificationManager notificationManager =
                (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Uri notificationSound = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        AudioAttributes audioAttributes = new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_NOTIFICATION)
                .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                .build();

        // Create the channel object
        String channelName = context.getString(R.string.channel_name);
        String channelDescription = context.getString(R.string.channel_description);
        int importance = NotificationManager.IMPORTANCE_HIGH;
        // Creating a channel whose id already exists does not change its sound, lights or
        // vibration, so edits to these settings reach only a channel not yet created.
        NotificationChannel mChannel =
                new NotificationChannel(AppState.notificationChannelId, channelName, importance);
        // Configure the notification channel.
        mChannel.setDescription(channelDescription);
        mChannel.enableLights(true);
        // Sets the notification light color for notifications posted to this
        // channel, if the device supports this feature.
        mChannel.setLightColor(Color.RED);

        mChannel.enableVibration(true);
        // Alternating off and on durations in milliseconds, starting with the delay before the
        // first vibration.
        mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
        mChannel.setSound(notificationSound, audioAttributes);
        notificationManager.createNotificationChannel(mChannel);
        Notification notification = new Notification.Builder(context)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(context.getString(R.string.timer_finished))
                .setSmallIcon(android.R.drawable.ic_dialog_alert)
                .setChannelId(AppState.notificationChannelId)
                .setAutoCancel(true)
                .setContentIntent(contentIntent)
                .setSound(notificationSound)
                .build();
        notificationManager.notify(1, notification);
    }

    @Override
    public void onReceive(Context context, Intent intent) {

        Intent activityIntent = new Intent(context, MainActivity.class);

        // Reuses an existing MainActivity in the task, closing activities above it, instead of
        // starting a second copy.
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);
        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, activityIntent, 0);


        // Channels exist only from Android O, so older versions take the compat builder.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            showChannelNotification(context, contentIntent);
        } else {
            showLegacyNotification(context, contentIntent);
        }


    }


}
