/*
 * Turns a GCM push message into a system notification. onMessage URL-decodes the "alertJson" extra
 * and takes the campaign id and the "src" custom property from it through SMSJsonParser, plus the
 * alert text through readAlert. generateNotification then posts a notification that opens
 * MainActivity with "id" and "src" extras. Decoding or parsing errors are caught and printed, so a
 * bad payload posts nothing.
 */
package com.cyvavo.wplib;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.gson.stream.JsonReader;
import com.landeza.GCMIntentService;
import com.landeza.json.SMSJsonParser;

import java.io.IOException;
import java.io.StringReader;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

/**
 * Entrega Push de GCM para el modulo SmartNotification
 */
public class WPGCMIntentService extends GCMIntentService{
	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i("LandeZa", "Message received");
		// Message Payload in Format:Json
		Bundle messageExtras = intent.getExtras();
		if (messageExtras != null) {
			try {
				// The payload arrives URL-encoded, so it is decoded as UTF-8 before any JSON
				// parsing.
				String messageJson = URLDecoder.decode(messageExtras.getString("alertJson"), "UTF-8");
				int campaignId = SMSJsonParser.readCampaignId(messageJson);
				String message = readAlert(messageJson);
				String src = SMSJsonParser.readCustomProperty(messageJson, "src");
				generateNotification(context, message, src, campaignId);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				
				e.printStackTrace();
			}
		}

	}
	
	private void generateNotification(Context context, String message, String src, int campaignId) {
	    NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this).setSmallIcon(R.drawable.ic_launcher).setContentTitle(context.getString(R.string.app_name)).setContentText(message).setTicker(message);
	    
	    Intent resultIntent = new Intent();
	    resultIntent.setClass(this,MainActivity.class);
	    resultIntent.putExtra("id", campaignId);
	    resultIntent.putExtra("src", src);
	    // If MainActivity is already on top it receives the intent instead of a new copy being
	    // made, and activities above it are cleared.
	    resultIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
	    // Pending intents that differ only in extras count as equal, so with request code 0 and
	    // flags 0 an earlier one would be reused with old extras; using the campaign id as the
	    // action keeps each campaign separate.
	    resultIntent.setAction(String.valueOf(campaignId));
	    PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, resultIntent, 0);
	    mBuilder.setContentIntent(resultPendingIntent);
	    
	    // The id is always 1, so each new notification replaces the one before it.
	    int mNotificationId = 1;
	    NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
	    
	    Notification n  = mBuilder.build();
	    n.flags |= Notification.FLAG_AUTO_CANCEL;
	   
	    n.defaults |= Notification.DEFAULT_SOUND;
	    n.defaults |= Notification.DEFAULT_VIBRATE;

	    
	    mNotifyMgr.notify(mNotificationId, n);
	} 

	
	 /**
	  * Finds the "alert" string inside the top-level "aps" object and skips everything else.
	  * Example: {"aps":{"alert":"Hi","badge":1},"x":2} returns "Hi". If there is no aps or no
	  * alert it returns null, and if alert appears twice the last one wins.
	  */
	 private String readAlert(String blob) throws IOException {
	    String message = null;
	    JsonReader reader = new JsonReader(new StringReader(blob));
	    reader.beginObject();
	    while (reader.hasNext()) {
	      String name = reader.nextName();
	      if (name.equals("aps")) {
	        reader.beginObject();
	        while (reader.hasNext()) {
	          name = reader.nextName();
	          if (name.equals("alert")) {
	            message = reader.nextString();
	          } else {
	            reader.skipValue();
	          }
	        }
	        reader.endObject();
	      } else {
	        reader.skipValue();
	      }
	    }
	    reader.endObject();
	    reader.close();
	    return message;
	  }

}
