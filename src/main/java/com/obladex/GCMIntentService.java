package com.obladex;

import android.annotation.SuppressLint;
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

/**
 * Receives GCM broadcasts passed on by GCMBroadcastReceiver and turns regular messages into status
 * bar notifications.
 */
public class GCMIntentService extends IntentService{

	int NOTIFICATION_ID=0;
	String pic;
	Bitmap getBitmapImg;
	NotificationCompat.Builder builder;
	NotificationManager mNotificationManager;
	PendingIntent pendingIntent;
	Intent intent_msgNotification;

	public GCMIntentService(){
       //Used to name the worker thread, important only for debugging.
       super(GCMIntentService.class.getName());
	}
 
	/**
	 * Runs on the IntentService worker thread, one intent at a time, so the blocking image
	 * download below stays off the UI thread.
	 */
	@Override
	protected void onHandleIntent(Intent intent) {
 
	try {
		//create a bundle object and get the bundle from the intent    
	    Bundle extras = intent.getExtras();
		//Google cloud messaging instance
	    GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(this);
		//get the type of message received
	    String messageType = gcm.getMessageType(intent);
		//if bundle not empty, we do our further work 
	    if (!extras.isEmpty()) {
	        if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
	            Log.v("Error","error");
	        } else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED.equals(messageType)) {
	            Log.v("Delete","del");
	        } else if (GoogleCloudMessaging.MESSAGE_TYPE_MESSAGE.equals(messageType)) {
			
				// post a notification on the notification bar for the message
				// we will define our own function sendNotification() for this
				String msg_Title=intent.getStringExtra("msg_data");
				String url_link=intent.getStringExtra("url_link");
				String msg_ID=intent.getStringExtra("msg_id");
				String picture=intent.getStringExtra("picture");
				// msg_id is used as both the notification ID and the PendingIntent request code. A
				// missing or non-numeric value throws here, and the catch below drops the message.
				NOTIFICATION_ID=Integer.parseInt(msg_ID.toString()) ;
				// "0" marks "no picture", so a picture extra that is literally "0" also gets no
				// image.
				if(picture!=null && !picture.equals("")){
					pic = picture.toString();
				}else{
					pic = "0";	
				}
				sendNotification(msg_Title,url_link,NOTIFICATION_ID,pic);
			}
		}else{
	        Log.v("000","000");
	    }
 	}catch(Exception e){
		e.printStackTrace();
	}finally{
		//release the wakelock from GCMBroadcastReceiver.java
	    GCMBroadcastReceiver.completeWakefulIntent(intent);
	}
	}

	@SuppressLint("NewApi")
	private void sendNotification(String msg,String getUrl,int notificationID,String picture) {
		// Vibration pattern in milliseconds: wait 0, vibrate 100, pause 200, vibrate 300.
		long[] v = {0, 100, 200, 300};
	    //notification Manager instance
	    mNotificationManager = (NotificationManager) this.getSystemService(Context.NOTIFICATION_SERVICE);
	    //activity to be fired when the user selects on the notification
		//sending url to MainActivity.java  putExtra
	    intent_msgNotification = new Intent(this, MainActivity.class);
		// If MainActivity is already in the task, the activities above it are cleared.
		intent_msgNotification.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    
	    if(getUrl==null || getUrl.toString().trim().equals("")){
			getUrl=MainActivity.webUrl;
		}
		Log.i("..................url: ",getUrl);

		// The request code is the notification ID, so each message keeps its own url extra. A
		// repeated ID with FLAG_UPDATE_CURRENT overwrites the earlier extras.
		intent_msgNotification.putExtra("url",getUrl);
	    //wrap the PendingIntent 
	    pendingIntent = PendingIntent.getActivity(this, notificationID,intent_msgNotification, PendingIntent.FLAG_UPDATE_CURRENT);
		NotificationCompat.Builder mBuilder =  new NotificationCompat.Builder(this)
							.setSmallIcon(R.mipmap.ic_launcher)
						    .setContentTitle(this.getString(R.string.app_name))
						    .setContentText(msg)
						    .setAutoCancel(true)
						    .setVibrate(v)
								.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
						      


		if(!picture.equals("0")) {
			getBitmapImg=getBitmapFromURL(picture);
			mBuilder.setStyle(new NotificationCompat.BigPictureStyle()
					.bigPicture(getBitmapImg)
					.setSummaryText(msg));
		}

		mBuilder.setContentIntent(pendingIntent);
	    // An existing ID replaces that notification instead of adding another.
	    mNotificationManager.notify(notificationID, mBuilder.build());
	}

	/**
	 * Blocking download. It returns null on IOException, and decodeStream also yields null when
	 * the data is not an image.
	 */
	public Bitmap getBitmapFromURL(String strURL) {
		Bitmap myBitmap=null;
		try {
			URL url = new URL(strURL);
			HttpURLConnection connection = (HttpURLConnection) url.openConnection();
			connection.setDoInput(true);
			connection.connect();
			InputStream input = connection.getInputStream();
			myBitmap = BitmapFactory.decodeStream(input);
			input.close();
			connection.disconnect();
			return myBitmap;
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		}
	}

}
