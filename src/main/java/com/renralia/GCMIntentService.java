/*
 * Handles GCM broadcast intents on the IntentService worker thread and turns data messages into
 * notifications that open MainActivity with a URL. onHandleIntent classifies each intent by its
 * GCM message type, and only plain messages reach sendNotification. sendNotification first fetches
 * a picture through getBitmapFromURL when one is given. Whatever the outcome, the intent is passed
 * to GCMBroadcastReceiver.completeWakefulIntent at the end.
 */
package com.renralia;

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

public class GCMIntentService extends IntentService {

    String pic;
    int NOTIFICATION_ID=0;
    NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    Intent intent_msgNotification;
    PendingIntent pendingIntent;
    Bitmap getBitmapImg;

    /**
     * IntentService needs a name for its worker thread, and the class name is used.
     */
    public GCMIntentService() {
        super(GCMIntentService.class.getName());
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            Bundle extras = intent.getExtras();
            GoogleCloudMessaging googleCloudMessaging = GoogleCloudMessaging.getInstance(this);
            String messageType = googleCloudMessaging.getMessageType(intent);

            // A null extras bundle throws here; like a missing or non-numeric msg_id below, the
            // catch logs it and no notification is posted.
            if (!extras.isEmpty()) {
                // Send-error and deleted notices are only logged, and a null or unrecognised
                // message type matches no branch and is ignored.
                if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
                    Log.v("Error", "error");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
                    Log.v("Delete", "del");
                } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
                    //Get data from server
                    String msg_Title = intent.getStringExtra("msg_data");
                    String url_link = intent.getStringExtra("url_link");
                    String msg_ID = intent.getStringExtra("msg_id");
                    String picture = intent.getStringExtra("picture");
                    // msg_id is required: null throws NullPointerException and text such as "abc"
                    // throws NumberFormatException, and both are caught below.
                    NOTIFICATION_ID = Integer.parseInt(msg_ID.toString());

                    // An absent or empty picture becomes the "0" sentinel, and a payload that
                    // sends "0" is treated the same, so no image is fetched.
                    if (picture != null && !picture.equals("")) {
                        pic = picture.toString();
                    } else {
                        pic = "0";
                    }
                    //Send notification
                    sendNotification(msg_Title, url_link, NOTIFICATION_ID,pic);
                }
            } else {
                Log.v("000","000");
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Runs on success and after any caught exception, so every handled intent is passed
            // back to GCMBroadcastReceiver.completeWakefulIntent.
            GCMBroadcastReceiver.completeWakefulIntent(intent);
        }
    }

    private void sendNotification(String msg, String getUrl, int notificationID, String picture) {

        // Alternating off/on milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
        long[] vibrate = {0,100,200,300};
        mNotificationManager = (NotificationManager)
                this.getSystemService(Context.NOTIFICATION_SERVICE);

        intent_msgNotification = new Intent(this,MainActivity.class);
        intent_msgNotification.setFlags
                (Intent.FLAG_ACTIVITY_CLEAR_TOP);

        // A null, empty or whitespace-only link falls back to MainActivity.webUrl, so the url
        // extra is always filled.
        if(getUrl == null || getUrl.trim().equals("")){
            getUrl = MainActivity.webUrl;
        }
        Log.i("..................url: ",getUrl);
        intent_msgNotification.putExtra("url", getUrl);

        // The notification id doubles as request code, so each id keeps its own PendingIntent, and
        // FLAG_UPDATE_CURRENT rewrites the url extra when an id repeats.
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

            if(!picture.equals("0")){
                getBitmapImg = getBitmapFromURL(picture);
                mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapImg).setSummaryText(msg));
            }

        mBuilder.setContentIntent(pendingIntent);
        mNotificationManager.notify(notificationID, mBuilder.build());
    }

    /**
     * Yields null for a malformed URL or a failed connection or read, since each raises an
     * IOException that is only logged.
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
