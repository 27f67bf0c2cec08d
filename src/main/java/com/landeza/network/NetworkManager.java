/*
 * Builds the messaging server's REST URLs and posts to them through the shared
 * CommunicatorUrlConnection, returning its ResponseObject. The device id comes from
 * Utils.getDeviceId and the base URL from Constants.
 */
package com.landeza.network;

import android.content.Context;

import com.landeza.constants.Constants;
import com.landeza.model.ResponseObject;
import com.landeza.utils.Utils;

import java.util.Locale;

public class NetworkManager {

	public static ResponseObject sendRegisterDeviceRequest(Context c, String dId, String appName) throws Exception {
		
		String deviceId = Utils.getDeviceId(c);
		String url = String.format("%s/rest/device/%s/%s/%s/%s",
				Constants.APP_URL,
				appName,
				deviceId,
				Constants.APP_DEVICE_TYPE,
				dId);
		System.out.println("Registration url - " + url);
		
		Locale current = c.getResources().getConfiguration().locale;
		String locale = current.toString();
		
		return CommunicatorUrlConnection.getInstance(c).sendPostRequest(url, locale);
	}
	
	public static ResponseObject sendUnregisterDeviceRequest(Context c, String appName) throws Exception {
		
		String deviceId = Utils.getDeviceId(c);
		// Same path as registration, without the GCM id and ending in a slash; the body is empty.
		String url = String.format("%s/rest/device/%s/%s/%s/",
				Constants.APP_URL,
				appName,
				deviceId,
				Constants.APP_DEVICE_TYPE);
		System.out.println("Unregistration url - " + url);
		
		return CommunicatorUrlConnection.getInstance(c).sendPostRequest(url, null);
	}
	
	public static ResponseObject sendOpenRequest(Context context, int campaignId) throws Exception {
		
		// The int campaign id is formatted in decimal, such as 42 giving /rest/open/42/.
		String url = String.format("%s/rest/open/%s/",
				Constants.APP_URL,
				campaignId);
		
		return CommunicatorUrlConnection.getInstance(context).sendPostRequest(url, null);
	}
	
	/**
	 * The given JSON string is posted unchanged as the body to a URL keyed by device id.
	 */
	public static ResponseObject sendLocationRequest(Context context, String locationJson) throws Exception {
		
		String deviceId = Utils.getDeviceId(context);
		String url = String.format("%s/rest/location/%s/",
				Constants.APP_URL,
				deviceId);
		
		return CommunicatorUrlConnection.getInstance(context).sendPostRequest(url, locationJson);
	}
}
