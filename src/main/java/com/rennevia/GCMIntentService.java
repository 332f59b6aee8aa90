/*
 * Turns Google Cloud Messaging pushes into system notifications. onHandleIntent checks the message
 * type and reads the extras. For a data message it parses msg_id into the notification id, sets
 * the picture extra to "0" when it is absent, and passes these to sendNotification.
 * sendNotification builds a notification that opens MainActivity with a url extra when tapped.
 * When a picture address is given, it first downloads the image through getBitmapFromURL and shows
 * it as a big picture.
 */
package com.rennevia;

import android.app.IntentService;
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

import com.google.android.gms.gcm.GoogleCloudMessaging;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

public class GCMIntentService extends IntentService{

    NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Overwritten on each data message and used both as the notify id and as the PendingIntent
     * request code. A later message with the same msg_id therefore replaces the earlier
     * notification instead of adding a new one.
     */
    int NOTIFICATION_ID = 0;
    PendingIntent pendingIntent;
    Intent intent_msgNotification;
    Bitmap getBitmapImg;
    String pic;

    public GCMIntentService() {
        super(GCMIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
            String messageType = gcm.getMessageType(intent);
            // Send-error, deleted and empty-extras cases only log; only MESSAGE_TYPE_MESSAGE goes
            // on to build a notification.
            if (!extras.isEmpty()) {
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    Log.v("Error", "error");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    Log.v("Delete", "del");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    String msg_Title = intent.getStringExtra("msg_data");
                    String url_link = intent.getStringExtra("url_link");
                    String msg_ID = intent.getStringExtra("msg_id");
                    String picture = intent.getStringExtra("picture");

                    // msg_id must be a decimal integer string, so "42" gives id 42. A missing or
                    // non-numeric id throws, the catch below logs it, and no notification is
                    // shown.
                    NOTIFICATION_ID = Integer.parseInt(msg_ID.toString());
                    // "0" marks "no picture"; sendNotification tests for it to skip the download,
                    // so the parameter it receives is never null.
                    if (picture == null || picture.equals("")) {
                        pic = "0";
                    } else {
                        pic = picture.toString();
                    }
                    sendNotification(msg_Title, url_link, NOTIFICATION_ID, pic);
                }
            } else {
                Log.v("000", "000");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on every path, including a thrown exception, so the wakeful intent is completed
            // even when handling fails.
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void sendNotification(String msg, String getUrl, int notificationID, String picture) {
        // Standard Android vibration pattern: wait 0 ms, vibrate 100 ms, pause 200 ms, vibrate 300
        // ms.
        long[] pattern = {0, 100, 200, 300};

        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        intent_msgNotification = new Intent(this, MainActivity.class);
        intent_msgNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null, empty or whitespace-only url falls back to MainActivity.webUrl, so the activity
        // always receives a url extra.
        if (getUrl == null || getUrl.toString().trim().equals("")) {
            getUrl = MainActivity.webUrl;
        }
        Log.i("..................url: ", getUrl);
        intent_msgNotification.putExtra("url", getUrl);//use to pass data to main from gcm.

        // Reusing notificationID as the request code gives one PendingIntent per id.
        // FLAG_UPDATE_CURRENT replaces the extras of an existing one, so the newest url for that
        // id is the one delivered.
        pendingIntent = PendingIntent.getActivity(this, notificationID, intent_msgNotification, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(this)
                        .setSmallIcon(R.mipmap.ic_launcher)
                        .setContentTitle(getString(R.string.app_name))
                        .setContentText(msg)
                        .setAutoCancel(true)
                        .setVibrate(pattern)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        if (!picture.equals("0")) {
            // This runs on the IntentService worker thread, so the blocking download does not
            // stall the UI. On failure the bitmap is null.
            getBitmapImg = getBitmapFromURL(picture);
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
                    .bigPicture(getBitmapImg)
                    .setSummaryText(msg));
        }
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    /**
     * Blocking fetch and decode of an image. It returns null when an IOException occurs or when
     * BitmapFactory cannot decode the bytes. The stream is closed only on the success path.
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
            return bitmap;
        } catch (IOException e) {
            e.printStackTrace();
            return bitmap;
        }
    }

}
