/*
 * Shows a notification for each GCM push message and reports GCM registration changes to the
 * messaging server. The GCM library calls the overridden callbacks: onMessage URL-decodes the
 * "alertJson" extra, parses the campaign id and body from it, and passes them through
 * handleMessage to showPushNotification. onRegistered and onUnregistered start background tasks
 * that send the registration id to the server or remove the device. Errors are only logged.
 */
package com.landeza;

import static com.landeza.constants.Constants.SMS_LOG;

import android.annotation.SuppressLint;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import com.google.android.gcm.GCMBaseIntentService;
import com.landeza.json.SMSJsonParser;
import com.landeza.tasks.RegisterDeviceTask;
import com.landeza.tasks.UnregisterDeviceTask;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;

public class GCMIntentService extends GCMBaseIntentService {

	@Override
	protected void onError(Context context, String errorId) {
		Log.i(SMS_LOG, "Error received - " + errorId);
	}

	@Override
	protected boolean onRecoverableError(Context context, String errorId) {
		Log.i(SMS_LOG, "Recoverable error received - " + errorId);
		// Returning false declines the library's retry for this error.
		return false;
	}

	@Override
	protected void onMessage(Context context, Intent intent) {
		Log.i(SMS_LOG, "Message received");

		Bundle extras = intent.getExtras();
		if (extras != null) {
			try {
				// The payload is URL-encoded, so it is decoded as UTF-8 before parsing; each
				// parser call rereads the whole string, so the JSON is scanned twice.
				String messageJson = URLDecoder.decode(extras.getString("alertJson"), "UTF-8");

				int campaignId = SMSJsonParser.readCampaignId(messageJson);
				String body = SMSJsonParser.readBody(messageJson);
				handleMessage(context, campaignId, body);
			} catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onRegistered(Context context, String regId) {
		Log.i(SMS_LOG, "Registering with SMS server with Id - " + regId);

		RegisterDeviceTask registerDeviceTask = new RegisterDeviceTask(this, regId);
		// From Honeycomb on, a plain execute() would queue the task on a single serial thread, so
		// the thread pool is named explicitly.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			registerDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			registerDeviceTask.execute();
		}
	}

	@SuppressLint("NewApi")
	@Override
	protected void onUnregistered(Context context, String regId) {
		Log.i(SMS_LOG, "Unregistering from SMS with Id - " + regId);

		UnregisterDeviceTask unregisterDeviceTask = new UnregisterDeviceTask(this,
				new UnregisterDeviceTask.OnUnregistrationFinished() {
					@Override
					public void onSuccess() {
						Log.i(SMS_LOG, "Unregistered for SMS");
					}

					@Override
					public void onError(String message) {
						Log.i(SMS_LOG, "Failed to unregister from SMS - " + message);
					}
				});

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
			unregisterDeviceTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
		} else {
			unregisterDeviceTask.execute();
		}
	}

	/**
	 * Sits between parsing and display; being protected, a subclass can replace the handling
	 * without touching onMessage.
	 */
	protected void handleMessage(Context context, int campaignId, String body) {
		showPushNotification(context, campaignId, body);
	}

	protected void showPushNotification(Context context, int campaignId, String alert) {
		// A message with no "body" key gives a null alert, and then nothing is shown.
		if (alert != null) {
			NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this)
					.setSmallIcon(R.drawable.ic_launcher)
					.setContentTitle(context.getString(R.string.app_name))
					.setContentText(alert)
					.setTicker(alert);

			String packageName = context.getPackageName();
			Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(packageName);
			// The campaign id travels to the launched activity under the extra "id".
			launchIntent.putExtra("id", campaignId);

			// With request code 0 and FLAG_UPDATE_CURRENT, an existing pending intent gets the new
			// extras, so a tap opens the app with the latest campaign id.
			PendingIntent resultPendingIntent = PendingIntent.getActivity(this, 0, launchIntent,
					PendingIntent.FLAG_UPDATE_CURRENT);

			mBuilder.setContentIntent(resultPendingIntent);

			// A fixed id makes each new message replace the previous notification instead of
			// stacking.
			int mNotificationId = 1;
			NotificationManager mNotifyMgr = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);

			Notification n = mBuilder.build();
			// Auto-cancel removes the notification once tapped; the defaults add the system sound
			// and vibration.
			n.flags |= Notification.FLAG_AUTO_CANCEL;
			n.defaults |= Notification.DEFAULT_SOUND;
			n.defaults |= Notification.DEFAULT_VIBRATE;

			mNotifyMgr.notify(mNotificationId, n);

		}
	}
}
