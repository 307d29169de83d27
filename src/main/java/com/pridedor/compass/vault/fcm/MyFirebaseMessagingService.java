/*
 * Receives Firebase Cloud Messaging pushes and turns each one into a system notification.
 * onMessageReceived reads the keys message, image, title, url and deeplink from the data payload
 * and fills in defaults for a missing title or message. When an image URL is given, it downloads
 * the picture before posting. showNotification builds a notification whose tap opens MainActivity,
 * carrying url and deepLink as extras. Every notification uses id 0, so a new one replaces the one
 * before it. Refreshed tokens are saved to preferences through storeToken.
 */
package com.pridedor.compass.vault.fcm;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.net.Uri;
import android.os.Build;
import android.text.Html;
import android.util.Log;

import androidx.annotation.NonNull;
import androidx.core.app.NotificationCompat;

import com.pridedor.compass.vault.MainActivity;
import com.pridedor.compass.vault.utils.PreferenceUtils;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.pridedor.compass.vault.R;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    /**
     * Set in onMessageReceived for each message: its downloaded image, or null.
     */
    Bitmap pictureBitmap = null;

    /**
     * Runs when Firebase issues or rotates the registration token. The new value overwrites the
     * one stored earlier.
     */
    @Override
    public void onNewToken(@NonNull String s) {
        super.onNewToken(s);
        Log.d("FirebaseMessageService", "Refreshed token");
        storeToken(s);

    }
    /**
     * The two branches below are the same except that the first adds BigPictureStyle to show the
     * downloaded image. A null bitmap gets a text-only notification.
     */
    private void showNotification(String title, String messageBody, Bitmap pictureBitmap, String url, String deepLink) {

        Intent intent = new Intent(this, MainActivity.class);
        // FLAG_ACTIVITY_CLEAR_TOP finishes any activities above an existing MainActivity in the
        // task instead of stacking a second copy on top.
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        intent.putExtra("url", url);
        intent.putExtra("deepLink", deepLink);
        // Request code 0 is reused for every message, so FLAG_UPDATE_CURRENT replaces the extras
        // of the pending intent with the newest url and deepLink. FLAG_ONE_SHOT lets it fire only
        // once.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */,
                intent, PendingIntent.FLAG_ONE_SHOT | PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        // The channel id and name come from resources, so every message posts to the same channel.
        String NOTIFICATION_CHANNEL_ID = getString(R.string.default_notification_channel_id);
        String notificationName = getString(R.string.default_notification_channel_name);

        if(pictureBitmap!=null) {
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(Html.fromHtml(title))
                            .setContentText(Html.fromHtml(messageBody))
                            .setStyle(new NotificationCompat.BigPictureStyle().bigPicture(pictureBitmap))
                            .setAutoCancel(true)
                            .setVibrate(new long[]{1000, 1000})
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

// Since android Oreo notification channel is needed.
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Channels exist only from Android O. Creating a channel whose id already exists does
            // not change its importance, so this call is harmless on repeat messages.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, notificationName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            // The fixed id 0 means a second message replaces the first notification rather than
            // adding another.
            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }

        else {
            NotificationCompat.Builder notificationBuilder =
                    new NotificationCompat.Builder(this)
                            .setSmallIcon(R.drawable.ic_launcher)
                            .setContentTitle(Html.fromHtml(title))
                            .setContentText(Html.fromHtml(messageBody))
                            .setAutoCancel(true)
                            .setVibrate(new long[]{1000, 1000})
                            .setSound(defaultSoundUri)
                            .setContentIntent(pendingIntent);

// Since android Oreo notification channel is needed.
            NotificationManager notificationManager =
                    (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                notificationBuilder.setChannelId(NOTIFICATION_CHANNEL_ID);
                notificationBuilder.setPriority(NotificationCompat.PRIORITY_HIGH);
                NotificationChannel notificationChannel = new NotificationChannel(NOTIFICATION_CHANNEL_ID, notificationName, NotificationManager.IMPORTANCE_HIGH);
                notificationManager.createNotificationChannel(notificationChannel);
            }

            notificationManager.notify(0 /* ID of notification */, notificationBuilder.build());
        }
    }

    /**
     * Stores the token under the device_differentiator key. apply() writes asynchronously.
     */
    private void storeToken(String token) {
        //saving the token on shared preferences
        new PreferenceUtils(MyFirebaseMessagingService.this).putString(R.string.device_differentiator, token).apply();
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        // Both log lines are diagnostic only. The notification below is built from the data
        // payload alone, not from the notification part.
        if (remoteMessage.getData().size() > 0) {
            Log.d("FirebaseMessageService", "Message data payload: " + remoteMessage.getData());
        }
        if (remoteMessage.getNotification() != null) {
            Log.d("FirebaseMessageService", "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        // A missing key gives null. Note that the payload key is lowercase "deeplink" while the
        // extra it ends up in is "deepLink".
        String message = remoteMessage.getData().get("message");
        String image = remoteMessage.getData().get("image");
        String title = remoteMessage.getData().get("title");
        String url = remoteMessage.getData().get("url");
        String deepLink = remoteMessage.getData().get("deeplink");

        // A missing title falls back to the app name, and a missing message becomes an empty
        // string, so Html.fromHtml always gets text for those two.
        if (title == null) title = getString(R.string.app_name);
        if (message == null) message = "";
        // The field is reset for each message so that a picture from an earlier message is never
        // shown with this one.
        pictureBitmap = null;
        // An absent or empty image value skips the download and leads to a text-only notification.
        if(image!=null && !image.isEmpty()) {
            pictureBitmap = downloadBitmap(image);
        }
        showNotification(title, message, pictureBitmap,url,deepLink);
    }

    /**
     * Makes a blocking HTTP GET and decodes the body as a bitmap. This is possible here because
     * FirebaseMessagingService runs onMessageReceived off the main thread. The result is null if
     * decoding fails, and null for any exception, which sends the caller down the text-only
     * branch.
     */
    public Bitmap downloadBitmap(String url) {


        try {
            URL urlConnection = new URL(url);
            HttpURLConnection connection = (HttpURLConnection) urlConnection.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
            return myBitmap;

        } catch (Exception e) {
            e.printStackTrace();
            return null;

        }
    }
}
