/*
 * Starts and stops push messaging: start checks the device and manifest, then either asks GCM for
 * a registration id or reports an existing one to the server.
 */
package com.landeza;

import static com.landeza.constants.Constants.SMS_LOG;

import android.content.Context;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.landeza.constants.Constants;
import com.landeza.tasks.RegisterDeviceTask;

public class SMS {

	public static void start(Context context) {
		Log.i(SMS_LOG, "Starting SMS...");
		
		GCMRegistrar.checkDevice(context);
		GCMRegistrar.checkManifest(context);

		String regId = GCMRegistrar.getRegistrationId(context);
		// An empty id means no GCM registration yet; the server registration then happens later in
		// GCMIntentService.onRegistered.
		if (regId.equals("")) {
			
			Log.i(SMS_LOG, "Registering with GCM...");
			GCMRegistrar.register(context, Constants.APP_GOOGLE_PROJECT_ID);

		} else {
			
			if (!GCMRegistrar.isRegisteredOnServer(context)) {
				RegisterDeviceTask task = new RegisterDeviceTask(context, regId);
				task.execute();
			}
		}
	}
	
	/**
	 * Only GCM is contacted here; the server is told in GCMIntentService.onUnregistered.
	 */
	public static void stop(Context context) {
		Log.i(SMS_LOG, "Unregistering from GCM...");
		GCMRegistrar.unregister(context);
	}

}
