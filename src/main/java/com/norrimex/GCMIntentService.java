/*
 * Turns each incoming push message into a system notification that opens MainActivity with a URL
 * extra. onMessageReceived reads the message fields, reduces the picture value to a URL or the
 * marker "0", stores the ID in a field and passes them to sendNotification. That method builds the
 * intent and notification and, when a picture URL is present, downloads the image with
 * getBitmapFromURL before posting. The ID field keeps its value between messages.
 */
package com.norrimex;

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

    @Override
    public void onMessageReceived (String from, Bundle data) {
    if (data != null) {

        String msg_Title = data.getString("msg_data");
        String url_link = data.getString("url_link");
        String msg_ID = data.getString("msg_id");
        String picture = data.getString("picture");

        // msg_id must be a decimal integer string, because Integer.parseInt throws on anything
        // else. When it is absent the previous ID stays: a message with id "7" followed by one
        // without an id both post under 7, so the second replaces the first.
        if(msg_ID != null)
        {
            NOTIFICATION_ID = Integer.parseInt(msg_ID);
        }

        // An absent or empty picture is stored as "0", the marker sendNotification treats as "no
        // picture".
        if (picture != null)
        {
            if (picture.equals("") || picture.isEmpty())
            {
                pic = "0";
            }
            else
            {
                pic = picture;
            }
        }
        else
        {
            pic = "0";
        }
        sendNotification(msg_Title, url_link, NOTIFICATION_ID, pic);
    }

    }

    NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Starts at 0 and is shared across messages until one carries an ID.
     */
    int NOTIFICATION_ID = 0;
    private void sendNotification(String msg, String getUrl, int notificationID, String picture) {

        long[] vibrate = new long[] { 0, 100, 200, 300 };
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);

        intent_msgNotification = new Intent(this, MainActivity.class);
        intent_msgNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A missing or blank url_link, such as "  ", falls back to MainActivity.webUrl.
        if (getUrl == null || getUrl.trim().equals(""))
        {
            getUrl = MainActivity.webUrl;
        }

        Log.i("..................url: ", getUrl);
        intent_msgNotification.putExtra("url", getUrl);

        // The notification ID doubles as the request code. Different IDs get separate
        // PendingIntents, while a repeated ID with FLAG_UPDATE_CURRENT rewrites the url extra of
        // the existing one.
        pendingIntent = PendingIntent.getActivity(
                this,
                notificationID,
                intent_msgNotification,
                PendingIntent.FLAG_UPDATE_CURRENT
        );

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setVibrate(vibrate)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // "0" marks a message without a picture
        if (picture != null && !picture.equals("0"))
        {
            // The download runs before the notification is posted, and its result, null included,
            // goes to bigPicture as is.
            getBitmapImg = getBitmapFromURL(picture);

            NotificationCompat.BigPictureStyle notiStyle = new NotificationCompat.BigPictureStyle().bigPicture(getBitmapImg)
                    .setSummaryText(msg);
            mBuilder.setStyle(notiStyle);
        }


        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    Intent intent_msgNotification;
    PendingIntent pendingIntent;
    String pic;
    Bitmap getBitmapImg;

    /**
     * Opens a connection to strURL and decodes the response body as a bitmap. A malformed URL or a
     * network error is an IOException and yields null. decodeStream also returns null when the
     * body is not a decodable image.
     */
    public Bitmap getBitmapFromURL(String strURL) {

        try {
            URL url = new URL(strURL);
            HttpURLConnection connection = (HttpURLConnection) url.openConnection();
            connection.setDoInput(true);
            connection.connect();
            InputStream input = connection.getInputStream();
            Bitmap myBitmap = BitmapFactory.decodeStream(input);
            input.close();
            connection.disconnect();

            return myBitmap;

        } catch (IOException e) {
            e.printStackTrace();
            return null;
        }
    }
}
