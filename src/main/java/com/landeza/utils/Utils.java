package com.landeza.utils;

import android.content.Context;
import android.provider.Settings;

import com.landeza.constants.Constants;

import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class Utils {

  /**
   * This device's id, as the server paths carry it.
   */
  public static String getDeviceId(Context context) {
    return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
  }

  /**
   * The properties of the asset Constants.APP_PROPERTIES_NAME; empty when it can't be read.
   */
  public static Properties getProjectProperties(Context context) {
    Properties properties = new Properties();
    try {
      InputStream in = context.getAssets().open(Constants.APP_PROPERTIES_NAME);
      properties.load(in);
      in.close();
    } catch (IOException e) {
      e.printStackTrace();
    }
    return properties;
  }
}
