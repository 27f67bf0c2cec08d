/*
 * Tells the GCM broadcast receiver to pass incoming messages to WPGCMIntentService, using its full
 * class name.
 */
package com.cyvavo.wplib;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class WPPushLibraryBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {

		return "com.cyvavo.wplib.WPGCMIntentService";
	}
}
