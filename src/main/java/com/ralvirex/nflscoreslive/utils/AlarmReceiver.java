/*
 * Posts a game-start notification when a scheduled broadcast arrives, then clears that game's
 * saved alarm entries. onReceive first makes sure the notification channel exists by calling
 * initChannels. It then reads the match details from the intent extras and builds a notification
 * that opens MainActivity when tapped. Finally it removes the three preference keys tied to the
 * match id from the PREF_ALARM store.
 */
package com.ralvirex.nflscoreslive.utils;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.ralvirex.nflscoreslive.R;
import com.ralvirex.nflscoreslive.activity.MainActivity;

/**
 * Alarm Receiver triggered for upcoming game
 *
 */

public class AlarmReceiver extends BroadcastReceiver {
    /**
     * One fixed notification id, so each new alert replaces any earlier one still showing instead
     * of stacking beside it.
     */
    private static final int NOTIFY_ID = 1;
    /**
     * Must match the channel id created in initChannels, or the notification is not shown on
     * Android O and later.
     */
    private static final String CHANNEL_ID = "Default";
    private static final int PI_REQ_CODE = 1;

    @Override
    public void onReceive(Context context, Intent intent) {

        String message;
        String title;

        initChannels(context);
        // With no extras, nothing is shown and no preferences are cleared.
        Bundle extras = intent.getExtras();
        if (extras != null) {
            int id = extras.getInt("match_id");
            String home = extras.getString("teamH");
            String away = extras.getString("teamA");
            // The away team comes first, giving titles like "Away @ Home".
            title = away + " @ " + home;
            message = "Game starting at " + Utils.getTimeInCurrentTimeZone(extras.getLong("match_time")) + "!";

            Intent mainIntent = new Intent(context, MainActivity.class);
            PendingIntent pendingIntent = PendingIntent.getActivity(context, PI_REQ_CODE, mainIntent, Intent.FLAG_ACTIVITY_NEW_TASK);

            NotificationManager mNotifyMgr = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            Resources res = context.getResources();
            NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL_ID);
            builder.setContentIntent(pendingIntent)
                    .setDefaults(NotificationCompat.DEFAULT_SOUND)
                    .setSmallIcon(R.drawable.ic_rugby)
                    .setLargeIcon(BitmapFactory.decodeResource(res, R.mipmap.ic_launcher))
                    .setTicker(title)
                    .setWhen(System.currentTimeMillis())
                    .setAutoCancel(true)
                    .setContentTitle(title)
                    .setContentText(message);
            Notification n = builder.build();

            if (mNotifyMgr != null) {
                mNotifyMgr.notify(NOTIFY_ID, n);
            }

            SharedPreferences preferences = context.getSharedPreferences(Constants.PREF_ALARM, Context.MODE_PRIVATE);
            // The keys are the match id plus a one-letter suffix, so id 42 clears "42a", "42h" and
            // "42m"; this runs only after the notification has been posted.
            preferences.edit().remove(id + "a").remove(id + "h").remove(id + "m").apply();
        }
    }

    public void initChannels(Context context) {
        // Notification channels exist only from Android O, so earlier versions need none and the
        // builder's channel id has no effect there.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O) {
            return;
        }
        NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // This runs on every broadcast; creating a channel again with the same id does not add a
        // second channel.
        NotificationChannel channel = new NotificationChannel(CHANNEL_ID,
                "Upcoming Alert",
                NotificationManager.IMPORTANCE_DEFAULT);
        channel.setDescription("Upcoming game alert");
        if (notificationManager != null) {
            notificationManager.createNotificationChannel(channel);
        }
    }
}
