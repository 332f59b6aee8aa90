/*
 * Builds a system notification for each Google Cloud Messaging data message, delivered to
 * onMessageReceived as a Bundle. It reads the title, link, ID and optional picture URL, normalises
 * them, and hands them to sendNotification. sendNotification works like the broadcast-based
 * variant: a tap opens MainActivity with a "url" extra, and a picture is downloaded synchronously
 * through getBitmapFromURL. Unlike that variant, a missing "msg_id" keeps whatever NOTIFICATION_ID
 * already holds, which is 0 at first.
 */
package com.lanlevel;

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

    NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    int NOTIFICATION_ID=0;
    Intent intent_msgNotification;
    PendingIntent pendingIntent;
    Bitmap getBitmapImg;
    String pic;

	@Override
    public void onMessageReceived(String from, Bundle data) {

        if (data != null) {

            String msg_Title  = data.getString("msg_data");
            String url_link	  = data.getString("url_link");
            String msg_ID  	  = data.getString("msg_id");
            String picture 	  = data.getString("picture");

            if (msg_ID != null) {
                // A non-numeric ID throws NumberFormatException; no handler in this method catches
                // it.
                NOTIFICATION_ID = Integer.parseInt(msg_ID);
            }

            // Null and empty pictures both become the "0" sentinel that sendNotification checks.
            if (picture != null) {
                if (picture.equals("") || picture.isEmpty() ) {
                    pic = "0";
                }else{
                    pic = picture;
                }
            } else {
                pic = "0";
            }

            sendNotification(msg_Title,url_link,NOTIFICATION_ID,pic);
        }
    }
	
	 private void sendNotification(String msg,String getUrl,int notificationID,String picture) {
		 
		 long[] vibrate = { 0, 100, 200, 300 };
		 
	        mNotificationManager = (NotificationManager)
	                this.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        intent_msgNotification = new Intent(this, MainActivity.class);
	        intent_msgNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
	        // Blank or missing links fall back to MainActivity.webUrl.
	        if (getUrl == null || getUrl.trim().equals("")) 
				  getUrl = MainActivity.webUrl;
			  
		  	  Log.i("..................url: ",getUrl);
		  	  intent_msgNotification.putExtra("url",getUrl);
		  	  		  	  
	        // The request code equals the notification ID, giving one PendingIntent per ID, and
	        // FLAG_UPDATE_CURRENT refreshes its "url" extra.
	        pendingIntent = PendingIntent.getActivity(this, notificationID,intent_msgNotification,PendingIntent.FLAG_UPDATE_CURRENT);

	        NotificationCompat.Builder mBuilder =
	                new NotificationCompat.Builder(this)
	                .setSmallIcon(R.mipmap.ic_launcher) 
	                .setContentTitle(getString(R.string.app_name))
	                .setContentText(msg)
	                .setAutoCancel(true)
	                .setVibrate(vibrate)
	                .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
	        
	        if (!picture.equals("0")) {
				
	        	// Blocks on the network before the notification is posted.
	        	getBitmapImg = getBitmapFromURL(picture);
	        	
	        	mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapImg).setSummaryText(msg));
				
			}
	        
	        mBuilder.setContentIntent(pendingIntent);
	        mNotificationManager.notify(notificationID, mBuilder.build());
      
	    }

	/**
	 * Returns null on an IOException or when BitmapFactory cannot decode the stream.
	 */
	public Bitmap getBitmapFromURL(String strURL) {
		Bitmap bitmap = null;
		try {
			URL url = new URL(strURL);
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			bitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
		} catch (IOException e) {
			// Log exception
			e.printStackTrace();

		}
		return bitmap;
	}

}
