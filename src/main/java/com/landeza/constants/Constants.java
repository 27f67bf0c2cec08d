/*
 * Holds shared configuration strings: the server base URL, device type, GCM project id, log tag
 * and the JSON key names used by the parser.
 */
package com.landeza.constants;

public class Constants {

	/**
	 * Base for every REST URL built in NetworkManager.
	 */
	public static final String APP_URL = "http://messaging-server.example";
	public static final String APP_PROPERTIES_NAME = "sms_properties.properties";
	/**
	 * Becomes the device-type path segment of the registration and unregistration URLs.
	 */
	public static final String APP_DEVICE_TYPE = "ANDROID";
	/**
	 * Passed to GCMRegistrar.register as the sender id.
	 */
	public static final String APP_GOOGLE_PROJECT_ID = "YOUR_GOOGLE_PROJECT_ID";
	/**
	 * Tag for all Log calls in these classes.
	 */
	public static final String SMS_LOG = "LandeZa";
	public static final String BROADCAST_GCM_RECEIVE = "BROADCAST_GCM_RECEIVE";
	
	/**
	 * Key read by SMSJsonParser.readBody for the notification text.
	 */
	public static final String JSON_BODY = "body";
	public static final String JSON_ID = "id";
	public static final String JSON_CONTENT = "content";
	public static final String JSON_TIME = "time";
	/**
	 * The location keys name the fields that writeLocation emits.
	 */
	public static final String JSON_LOCATION_PROVIDER = "provider";
	public static final String JSON_LOCATION_LATITUDE = "latitude";
	public static final String JSON_LOCATION_LONGITUDE = "longitude";
	public static final String JSON_LOCATION_ALTITUDE = "altitude";
	public static final String JSON_LOCATION_ACCURACY = "accuracy";
	public static final String JSON_LOCATION_SPEED = "speed";
}
