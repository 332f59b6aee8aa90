/*
 * Turns each incoming Google Cloud Messaging broadcast into a system notification. onHandleIntent
 * reads the message type and extras on the IntentService worker thread, takes the notification ID
 * from "msg_id" and an optional picture URL from "picture", and passes them to sendNotification.
 * sendNotification builds a notification that opens MainActivity with a "url" extra, and when a
 * picture is given it calls getBitmapFromURL to download it synchronously for a big-picture style.
 * The instance fields are overwritten on each message, and the wakeful intent is always released
 * in the finally block.
 */
package com.beldano;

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

    NotificationManager mNotificationManager;
    NotificationCompat.Builder builder;
    /**
     * Reassigned from "msg_id" on every data message; posting again with an ID already in use
     * replaces that earlier notification instead of adding one.
     */
    int NOTIFICATION_ID=0;
    Intent intent_msgNotification;
    PendingIntent pendingIntent;
    Bitmap getBitmapImg;
    String pic;

	public GCMIntentService() {

		// IntentService uses this string as the name of its worker thread.
		super(GCMIntentService.class.getName());
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		
		try {
				Bundle extras = intent.getExtras();

				GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);

				// The getMessageType() intent parameter must be the intent you received in your BroadcastReceiver.
				String messageType = gcm.getMessageType(intent);
				
				// A message with no extras is only logged; no notification is built.
				if (!extras.isEmpty()) {

					if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
						 Log.v("Error","error");
					}

					else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
						Log.v("Delete","del");

					}

					else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
						
						String msg_Title  = intent.getStringExtra("msg_data");
						String url_link	  = intent.getStringExtra("url_link");
						String msg_ID  	  = intent.getStringExtra("msg_id");
						String picture 	  = intent.getStringExtra("picture");
						
						// A missing or non-numeric "msg_id" throws here, the outer catch swallows
						// it, and no notification is shown; "42" gives ID 42.
						NOTIFICATION_ID = Integer.parseInt(msg_ID.toString());
						
						// "0" marks "no picture" for the check in sendNotification, so an absent
						// or empty extra skips the image download.
						if (picture == null || picture.equals("")) 
							pic = "0";
						else
							pic = picture.toString();
											
						sendNotification(msg_Title,url_link,NOTIFICATION_ID,pic);
						
					}
					
				}else{
					
					Log.v("000","000");
				}

	
		} catch (Exception e) {

			e.printStackTrace();
		} finally {
			// Releases the wake lock taken by GCMBroadcastReceiver even when parsing or notifying
			// threw; skipping it would keep the device awake.
			GCMBroadcastReceiver.completeWakefulIntent(intent);
		}

	}
	
	 private void sendNotification(String msg,String getUrl,int notificationID,String picture) {
		 
		 long[] vibrate = { 0, 100, 200, 300 };
		 
	        mNotificationManager = (NotificationManager)
	                this.getSystemService(Context.NOTIFICATION_SERVICE);
	        
	        intent_msgNotification = new Intent(this, MainActivity.class);
	        // If MainActivity is already in the task, the activities above it are cleared so the
	        // tap lands on it.
	        intent_msgNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	        
	        // A null or blank link falls back to MainActivity.webUrl, so the "url" extra is never
	        // empty.
	        if (getUrl == null || getUrl.toString().trim().equals("")) 
				  getUrl = MainActivity.webUrl;
			  
		  	  Log.i("..................url: ",getUrl);
		  	  intent_msgNotification.putExtra("url",getUrl);
		  	  		  	  
	        // Using the notification ID as request code keeps one PendingIntent per ID;
	        // FLAG_UPDATE_CURRENT makes a repeated ID carry the newest "url" extra.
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
				
	        	// Runs a blocking network request here, before the notification is posted.
	        	getBitmapImg = getBitmapFromURL(picture);
	        	
	        	mBuilder.setStyle(new NotificationCompat.BigPictureStyle().bigPicture(getBitmapImg).setSummaryText(msg));
				
			}
	        
	        mBuilder.setContentIntent(pendingIntent);
	        mNotificationManager.notify(notificationID, mBuilder.build());
      
	    }

	/**
	 * Opens an HTTP connection, decodes the response body with BitmapFactory, and returns null if
	 * an IOException occurs or the data cannot be decoded.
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
