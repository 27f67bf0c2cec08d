/*
 * Converts between JSON strings and values with Gson's streaming reader and writer. The three
 * readers scan only the top-level keys of one object, skipping every other value whole (nested
 * ones included); when a key repeats, the last value wins. writeLocation builds the object sent as
 * a location report.
 */
package com.landeza.json;

import android.location.Location;

import com.google.gson.stream.JsonReader;
import com.google.gson.stream.JsonWriter;
import com.landeza.constants.Constants;

import java.io.IOException;
import java.io.StringReader;
import java.io.StringWriter;

public class SMSJsonParser {
	
	/**
	 * Example: {"id":7,"body":"Hi"} yields 7; with no "id" key the result stays 0.
	 */
	public static int readCampaignId(String json) throws IOException {
		
		int campaignID = 0;
		
		JsonReader reader = new JsonReader(new StringReader(json));
		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			// The literal "id" matches Constants.JSON_ID.
			if (name.equals("id")) {
				campaignID = reader.nextInt();
			} else {
				reader.skipValue();
			}
			
		}

		reader.endObject();
		reader.close();
		
		return campaignID;
	}
	
	/**
	 * Returns null when the key is absent.
	 */
	public static String readCustomProperty(String json, String propertyName) throws IOException {

		String value = null;
		
		JsonReader reader = new JsonReader(new StringReader(json));
		reader.beginObject();

		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals(propertyName)) {
				value = reader.nextString();
			} else {
				reader.skipValue();
			}
		}

		reader.endObject();
		reader.close();
		
		return value;
	}
	
	/**
	 * Example: {"id":7,"body":"Hi"} yields "Hi"; a missing "body" yields null, which makes
	 * showPushNotification skip the notice.
	 */
	public static String readBody(String json) throws IOException {

		String bopdy = null;
		
		JsonReader reader = new JsonReader(new StringReader(json));
		reader.beginObject();
		
		while (reader.hasNext()) {
			String name = reader.nextName();
			if (name.equals(Constants.JSON_BODY)) {
				bopdy = reader.nextString();
			} else {
				reader.skipValue();
			}
		}
		
		reader.endObject();
		reader.close();
		
		return bopdy;
	}

	/**
	 * Keys appear in a fixed order: provider, latitude, longitude, altitude, speed, time,
	 * accuracy.
	 */
	public static String writeLocation(Location l) throws IOException {
		
		StringWriter stringWriter = new StringWriter();
		JsonWriter writer = new JsonWriter(stringWriter);

		writer.beginObject();
		writer.name(Constants.JSON_LOCATION_PROVIDER).value(l.getProvider());
		writer.name(Constants.JSON_LOCATION_LATITUDE).value(l.getLatitude());
		writer.name(Constants.JSON_LOCATION_LONGITUDE).value(l.getLongitude());
		writer.name(Constants.JSON_LOCATION_ALTITUDE).value(l.getAltitude());
		writer.name(Constants.JSON_LOCATION_SPEED).value(l.getSpeed());
		writer.name(Constants.JSON_TIME).value(l.getTime());
		writer.name(Constants.JSON_LOCATION_ACCURACY).value(l.getAccuracy());
		writer.endObject();

		writer.close();

		return stringWriter.toString();
	}
	
}
