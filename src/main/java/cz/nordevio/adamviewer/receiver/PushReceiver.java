/*
 * Handles an incoming push broadcast: it drops pushes with no message, dates undated ones with the
 * current local time and stores the message through PushPreferences. It then posts a notification
 * whose tap starts SplashActivity with the same message and date as extras.
 */
package cz.nordevio.adamviewer.receiver;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import cz.nordevio.adamviewer.R;
import cz.nordevio.adamviewer.activity.SplashActivity;
import cz.nordevio.adamviewer.model.PushMessage;
import cz.nordevio.adamviewer.preferences.PushPreferences;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Receives a GCM push (extras "message", "date"), stores it and shows a notification that opens the app
 * with the message.
 */
public class PushReceiver extends BroadcastReceiver {

    private static final String CHANNEL_ID = "push";

    @Override
    public void onReceive(Context context, Intent intent) {
        String message = intent.getStringExtra("message");
        if (message == null) {
            return;
        }
        String date = intent.getStringExtra("date");
        if (date == null) {
            // This date is also the key removeMessage matches on, so two undated pushes within the
            // same second get the same date string and are removed together.
            date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        }
        PushPreferences.addMessage(context, new PushMessage(message, date));

        Intent open = new Intent(context, SplashActivity.class);
        open.putExtra("message", message);
        open.putExtra("date", date);
        // The clock value cast to int serves as both request code and notification id, so each
        // push gets its own PendingIntent, with its own extras, and its own notification instead
        // of replacing the previous one.
        int id = (int) System.currentTimeMillis();
        PendingIntent pendingIntent = PendingIntent.getActivity(context, id, open,
                PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification.Builder builder;
        // Notification channels exist from API 26 on; an existing channel with this id is kept, so
        // creating it on each push does not duplicate it.
        if (Build.VERSION.SDK_INT >= 26) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL_ID, context.getString(R.string.app_name),
                    NotificationManager.IMPORTANCE_DEFAULT));
            builder = new Notification.Builder(context, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(context);
        }
        builder.setSmallIcon(android.R.drawable.stat_notify_chat)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(message)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true);
        manager.notify(id, builder.build());
    }
}
