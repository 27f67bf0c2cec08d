/*
 * Registers a device token with the server off the main thread, reading the app name from the
 * project properties. Back on the main thread, it marks the GCM registration as known to the
 * server only when the reply is HTTP 201; other outcomes are just logged.
 */
package com.landeza.tasks;

import android.content.Context;
import android.os.AsyncTask;
import android.util.Log;

import com.google.android.gcm.GCMRegistrar;
import com.landeza.model.ResponseObject;
import com.landeza.network.NetworkManager;
import com.landeza.utils.Utils;

import java.net.HttpURLConnection;
import java.util.Properties;

public class RegisterDeviceTask extends AsyncTask<Void, Void, ResponseObject> {
  
  // fields
  private Context context;

  private String devideToken;

  public RegisterDeviceTask(Context context, String devideToken) {
    super();
    this.context = context;
    this.devideToken = devideToken;
  }

  @Override
  protected ResponseObject doInBackground(Void... params) {
    
    Properties properties = Utils.getProjectProperties(context);
    
    // This stays null if the request throws, and onPostExecute then logs that it could not
    // connect.
    ResponseObject responseObject = null;
    try {
      // A missing app_name key gives null here, which is passed on as is.
      String appName = properties.getProperty("app_name");
      responseObject = NetworkManager.sendRegisterDeviceRequest(context, devideToken, appName);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return responseObject;
  }
  
  @Override
  protected void onPostExecute(ResponseObject result) {
    if (result == null) {
      Log.i("LandeZa", "Could not connect to server.");
    } else if (result.getStatusCode() == HttpURLConnection.HTTP_CREATED) {
      GCMRegistrar.setRegisteredOnServer(context, true);
      Log.i("LandeZa", "Successfully registered on server.");
    } else {
      Log.i("LandeZa", result.getMessage());
    }
  }

}
