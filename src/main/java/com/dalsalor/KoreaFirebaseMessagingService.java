/*
 * Turns incoming push messages that carry a news id under the key "n" into a high-priority
 * notification that opens MainActivity with that id. onMessageReceived takes the title and body
 * from the notification payload and the image URLs from the data map. sendNotification then builds
 * the notification, and getBitmapfromUrl downloads and scales any images. The numMessages counter
 * is shared across calls: each shown notification raises it and each onDeletedMessages call lowers
 * it, never below zero.
 */
package com.dalsalor;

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
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;

public class KoreaFirebaseMessagingService extends FirebaseMessagingService {
    int numMessages = 0;
    int notifyId = 1;

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {
        super.onMessageReceived(remoteMessage);

        Log.i("Korea", "Firebase onMessageReceived");
        Map<String, String> data = remoteMessage.getData();

        // Messages without a news id are dropped, and no notification is shown.
        if (!data.containsKey("n")) { return; }

        String newsId = data.get("n");
        // A data-only message has no notification payload, and then no title or body.
        RemoteMessage.Notification notification = remoteMessage.getNotification();
        String title = notification != null ? notification.getTitle() : null;
        String message = notification != null ? notification.getBody() : null;

        String icon = null;
        if (data.containsKey("icon")) {
            icon = data.get("icon");
        }

        // the icon doubles as the big picture unless a dedicated one is sent
        String big = icon;
        if (data.containsKey("big")) {
            big = data.get("big");
        }

        // The icon argument is passed as null here, so the data icon URL only reaches the
        // notification as the big-picture fallback.
        sendNotification(newsId, title, message, null, big);
    }

    @Override
    public void onDeletedMessages() {
        Log.i("Korea", "Firebase onDeleteMessages");
        if (numMessages > 0) { numMessages--; }
    }

    /**
     * Create and show a simple notification containing the received FCM message.
     *
     * @param messageBody FCM message body received.
     */
    public void sendNotification(String n, String title, String messageBody, String icon, String big) {
        Intent intent = new Intent(this, MainActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        intent.putExtra("n", n);

        // With request code 0 and FLAG_UPDATE_CURRENT, every notification shares one pending
        // intent whose "n" extra is overwritten by the newest news id.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0 /* Request code */, intent,
                PendingIntent.FLAG_UPDATE_CURRENT);

        Uri defaultSoundUri = RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION);
        String channelId = getString(R.string.default_notification_channel_id);
        String channelName = getString(R.string.default_notification_channel_name);

        // The number is pre-incremented, so the first notification shows 1, the second 2, and so
        // on.
        NotificationCompat.Builder notificationBuilder =
                new NotificationCompat.Builder(this, channelId)
                        .setSmallIcon(R.drawable.ic_notification)
                        .setColor(getResources().getColor(R.color.colorPrimary))
                        .setContentTitle(title)
                        .setContentText(messageBody)
                        .setAutoCancel(true)
                        .setSound(defaultSoundUri)
                        .setPriority(NotificationCompat.PRIORITY_HIGH)
                        .setContentIntent(pendingIntent)
                        .setNumber(++this.numMessages);

        if (icon != null) {
            notificationBuilder.setLargeIcon(getBitmapfromUrl(icon, 64, 64));
        }

        // A big image switches to the big-picture style, which repeats the title and body inside
        // it; without one, the body is shown as expandable text.
        if (big != null) {
            // Scaled to a fixed 512x256 without keeping the aspect ratio, so a square 1024x1024
            // picture comes out twice as wide as it is tall.
            Bitmap bitmap = getBitmapfromUrl(big, 512, 256);
            notificationBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(bitmap)
                    .setBigContentTitle(title)
                    .setSummaryText(messageBody));
        } else {
            notificationBuilder.setStyle(new NotificationCompat.BigTextStyle().bigText(messageBody));
        }

        NotificationManager notificationManager =
                (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

        // Channels exist only from Android O, and there the channel must be registered before
        // notifying on it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel channel = new NotificationChannel(channelId, channelName,
                    NotificationManager.IMPORTANCE_DEFAULT);

            notificationManager.createNotificationChannel(channel);
        }


        // The fixed id 1 makes each new notification replace the previous one rather than stack.
        notificationManager.notify(notifyId /* ID of notification */, notificationBuilder.build());
    }

    /**
     * Blocks while downloading, then decodes and scales to the given size. Any failure, including
     * a stream that decodes to null and makes the scaling throw, is printed and yields null.
     */
    public Bitmap getBitmapfromUrl(String imageUrl, int width, int height) {
        try {
            URL url = new URL(imageUrl);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            try (InputStream input = connection.getInputStream()) {
                Bitmap bmp = BitmapFactory.decodeStream(input);
                bmp = Bitmap.createScaledBitmap(bmp, width, height, false);
                return bmp;
            } finally {
                connection.disconnect();
            }

        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
