/*
 * Handles push messages. Each received message becomes one notification: its text is the HTML in
 * data field "titol" rendered to styled text, and its heading is "title" when present. Tapping it
 * opens AndroidXMLParsingActivity on top of its declared parent stack. A new device token is saved
 * under "registration_id", the key MainActivity reads, and a static counter drives the launcher
 * badge.
 */
package com.sylavik.pmans;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.TaskStackBuilder;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.preference.PreferenceManager;

import androidx.core.app.NotificationCompat;
import androidx.core.text.HtmlCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import me.leolin.shortcutbadger.ShortcutBadger;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private static final String TAG = "MyFirebaseMsgService";
    /**
     * Badge counter for the process; it starts at 0 whenever the process starts and grows by one
     * per notification.
     */
    static int numMessages = 0;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        // Get message body and use it as a message.
        // titol is stored in a custom data field.
        final String message = remoteMessage.getData().get("titol");

        // A message without "titol" shows an empty body instead of passing null to fromHtml.
        android.text.Spanned mensajeHtml = HtmlCompat.fromHtml(message != null ? message : "", HtmlCompat.FROM_HTML_MODE_COMPACT);

        String title;
        // Check if title is present in the data field and set title = default value if not the case.
        if (remoteMessage.getData().containsKey("title"))
            title = remoteMessage.getData().get("title");
        else
            title = "SCHOOL APP";

        sendNotification(title, mensajeHtml);
    }


    // Firebase hands each new device token here: MainActivity sends it to the server
    @Override
    public void onNewToken(String token) {
        // apply writes asynchronously, so the token may reach disk after this method returns.
        PreferenceManager.getDefaultSharedPreferences(getApplicationContext()).edit().putString("registration_id", token).apply();
    }

    private void sendNotification(String messageTitle, android.text.Spanned messageBody) {

        Intent intent = new Intent(this, AndroidXMLParsingActivity.class);

        // Create the TaskStackBuilder.
        TaskStackBuilder stackBuilder = TaskStackBuilder.create(this);
        stackBuilder.addNextIntentWithParentStack(intent);

        // For launching the foreground activity:
        PendingIntent pendingIntent = null;
        // From Android 12 a PendingIntent must declare its mutability; older versions use
        // FLAG_UPDATE_CURRENT, so request code 0 keeps one PendingIntent whose extras are
        // refreshed.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) { // Android 12
            pendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_MUTABLE);
        } else {
            pendingIntent = stackBuilder.getPendingIntent(0,
                    PendingIntent.FLAG_UPDATE_CURRENT);
        }


        String channelId = getString(R.string.default_notification_channel_id);
        Uri defaultSoundUri= RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);


        // The vibration array alternates wait and buzz times in milliseconds: wait 1 s, vibrate 1
        // s, wait 1 s; on Android 8 and later the channel's settings govern sound, vibration and
        // lights.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_stat_name)
                        .setContentTitle(messageTitle)
                        .setContentText(messageBody)
                        .setAutoCancel(true)

                        .setVibrate(new long []{1000, 1000, 1000})
                        .setLights(Color.BLUE, 1, 1)

                        .setSound(defaultSoundUri)
                        .setContentIntent(pendingIntent);

        NotificationManager notificationManager = (NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);

        // Since android Oreo notification channel is needed
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // The channel name reuses the id string; creating a channel whose id already exists
            // makes no duplicate, so this runs for every message.
            NotificationChannel channel = new NotificationChannel(channelId,
                    getString(R.string.default_notification_channel_id),
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }

        // Pre-increment makes the first notification show badge 1.
        ShortcutBadger.applyCount(getApplicationContext(), ++numMessages);

        // Fixed id 0 means each notification replaces the previous one: after three messages one
        // notification is shown while the badge reads 3.
        notificationManager.notify(0, notificationBuilder.build());
    }

}
