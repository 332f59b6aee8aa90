/*
 * Turns each incoming GCM message into a system notification that opens MainActivity with a URL
 * extra. onMessageReceived pulls the title, link, id and picture keys from the message bundle,
 * stores "0" as the picture when none is given, and passes everything to sendNotification. For any
 * other picture value, sendNotification first downloads the picture through getBitmapFromURL, then
 * posts the notification.
 */
package com.weldelio;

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

/**
 * This class will be called by GCM Services when a message is sent to this device
 */

public class GCMIntentService extends GcmListenerService
{
    Bitmap getBitmapImg;
    PendingIntent pendingIntent;
    Intent intent_msgNotification;
    NotificationManager mNotificationManager;
    String pic;
    /**
     * Keeps its value between messages. A message without msg_id reuses the previous id (0 at
     * first), so its notification replaces the one already shown under that id.
     */
    int NOTIFICATION_ID = 0;

    @Override
    public void onMessageReceived(String from, Bundle data)
    {
        if (data != null)
        {
            String msg_Title, url_link, msg_ID, picture;
            msg_Title = data.getString("msg_data");
            url_link = data.getString("url_link");
            msg_ID = data.getString("msg_id");
            picture = data.getString("picture");
            // msg_id is parsed as a decimal int. It serves as both the notification id and the
            // PendingIntent request code.
            if(msg_ID != null)
                NOTIFICATION_ID = Integer.parseInt(msg_ID);
            // An absent or empty picture is stored as "0", which means no picture.
            if(picture != null)
                if (picture.equals("") || picture.isEmpty())
                    pic = "0";
                else
                    pic = picture;
            else
                pic = "0";
            sendNotification(msg_Title, url_link, NOTIFICATION_ID, pic);
        }
    }

    private void sendNotification(String msg, String getUrl, int notificationID, String picture)
    {
        // Durations in milliseconds that alternate off and on: wait 0, vibrate 100, pause 200,
        // vibrate 300.
        long[] vibrate = new long[]{0, 100, 200, 300};
        mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
        intent_msgNotification = new Intent(this, MainActivity.class);

        // Assign the url link to the string extra
        intent_msgNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // A null, empty or whitespace-only link falls back to MainActivity.webUrl.
        if(getUrl == null || getUrl.trim().equals("") || getUrl.trim().isEmpty())
            getUrl = MainActivity.webUrl;
        Log.i("..................url: ", getUrl);
        intent_msgNotification.putExtra("url", getUrl);
        // Using the notification id as the request code gives each id its own PendingIntent. When
        // an id repeats, FLAG_UPDATE_CURRENT replaces the url extra with the newest one.
        pendingIntent = PendingIntent.getActivity(this, notificationID, intent_msgNotification, PendingIntent.FLAG_UPDATE_CURRENT);
        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(getString(R.string.app_name))
                .setContentText(msg)
                .setAutoCancel(true)
                .setVibrate(vibrate)
                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));

        // "0" is the no-picture marker set in onMessageReceived.
        if (picture != null && !picture.equals("0"))
        {
            // The download blocks until it finishes, so the notification is posted only
            // afterwards.
            getBitmapImg = getBitmapFromURL(picture);
            mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapImg).setSummaryText(msg));
        }
        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    public Bitmap getBitmapFromURL(String strURL)
    {
        Bitmap bitmap = null;
        // A malformed URL and an HTTP error response both raise IOException, and the method then
        // returns null. decodeStream also returns null for data it cannot decode.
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
