/*
 * Points the GCM broadcast receiver at GCMIntentService by its fully qualified class name, so
 * incoming GCM intents go to that service.
 */
package com.landeza;

import android.content.Context;

import com.google.android.gcm.GCMBroadcastReceiver;

public class PushLibraryBroadcastReceiver extends GCMBroadcastReceiver {

	@Override
	protected String getGCMIntentServiceClassName(Context context) {
		return "com.landeza.GCMIntentService";
	}
}
