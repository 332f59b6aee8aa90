/*
 * Turns each incoming GCM data message into a notification that opens MainActivity with a URL.
 * onMessageReceived reads msg_data, url_link, msg_id and picture from the bundle and keeps the id
 * and picture choice in fields. It then calls sendNotification, which builds and posts the
 * notification, first fetching the image through getBitmapFromURL when a picture URL is present.
 */
package com.pririvio;

import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gms.gcm.GcmListenerService;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GCMIntentService extends GcmListenerService {

    String pic;
    int NOTIFICATION_ID=0;
    NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Intent intent_msgNotification;
    PendingIntent pendingIntent;
    Bitmap getBitmapImg;

    @Override
    public void onMessageReceived(String from, Bundle data) {
        if (data != null) {
            String msg_Title = data.getString("msg_data");
            String url_link = data.getString("url_link");
            String msg_ID = data.getString("msg_id");
            String picture = data.getString("picture");

            // Without a msg_id the field keeps the previous message's id (0 on a fresh instance),
            // so notify reuses that id and replaces the earlier notification.
            if(msg_ID != null) {
                // A non-numeric msg_id throws NumberFormatException here, ending the call before
                // any notification is posted.
                NOTIFICATION_ID = Integer.parseInt(msg_ID);
            }

            // "0" is the sentinel for no picture: a missing or empty value maps to it, and a
            // payload that sends "0" itself is treated the same way.
            if (picture != null) {
                if (!picture.equals("") && !picture.isEmpty()) {
                    pic = picture;
                } else
                    pic = "0";
            } else {
                pic = "0";
            }
            sendNotification(msg_Title, url_link, NOTIFICATION_ID, pic);
        }
    }

    private void sendNotification(String msg, String getUrl, int notificationID, String picture) {
        // Alternating off/on milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
        long[] vibrate = {0, 100, 200, 300};
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);
        intent_msgNotification = new Intent(this, MainActivity.class);
        // CLEAR_TOP closes any activities above an existing MainActivity in the task, so the tap
        // lands on MainActivity.
        intent_msgNotification.setFlags
                (Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A null, empty or whitespace-only link falls back to MainActivity.webUrl, so the url
        // extra is always filled.
        if (getUrl == null || getUrl.trim().equals("")) {
            getUrl = MainActivity.webUrl;
        }

        Log.i("..................url: ", getUrl);
        intent_msgNotification.putExtra("url", getUrl);
        // Using the notification id as request code keeps one PendingIntent per id, and
        // FLAG_UPDATE_CURRENT rewrites its url extra when the same id arrives again.
        pendingIntent = PendingIntent.getActivity(this, notificationID,
                intent_msgNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setVibrate(vibrate)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (!picture.equals("0")) {
            getBitmapImg = getBitmapFromURL(picture);
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapImg).setSummaryText(msg));
        }

        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    /**
     * Returns null when the URL is malformed or the connection or read fails, because those raise
     * IOException, which is only logged.
     */
    public Bitmap getBitmapFromURL(String strURL) {
        Bitmap bitmap = null;
        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            bitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();
        } catch (IOException e) {
            e.printStackTrace();
        }
        return bitmap;
    }
}
