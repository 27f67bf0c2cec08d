/*
 * Asks the server to unregister this device for the app named in the project properties, then
 * tells an optional listener the result on the main thread. Only HTTP 201 counts as success; a
 * missing reply or any other status reaches onError.
 */
package com.landeza.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.landeza.model.ResponseObject;
import com.landeza.network.NetworkManager;
import com.landeza.utils.Utils;

import java.net.HttpURLConnection;
import java.util.Properties;

public class UnregisterDeviceTask extends AsyncTask<Void, Void, ResponseObject> {

  // fields
  private Context context;

  // listener
  private OnUnregistrationFinished listener;

  public UnregisterDeviceTask(Context context, OnUnregistrationFinished listener) {
    super();
    this.context = context;
    this.listener = listener;
  }

  @Override
  protected ResponseObject doInBackground(Void... params) {

    Properties properties = Utils.getProjectProperties(context);

    ResponseObject responseObject = null;
    try {
      String appName = properties.getProperty("app_name");
      responseObject = NetworkManager.sendUnregisterDeviceRequest(context, appName);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return responseObject;
  }

  @Override
  protected void onPostExecute(ResponseObject result) {

    if (listener != null) {

      // A null result means the request threw in doInBackground, so a fixed message is used.
      if (result == null) {
        listener.onError("Could not connect to server.");
      } else if (result.getStatusCode() == HttpURLConnection.HTTP_CREATED) {
        listener.onSuccess();
      } else {
        listener.onError(result.getMessage());
      }
    }

  }

  /**
   * Receives the result of a run; at most one of its methods is called each time the task finishes
   * with a listener set.
   */
  public interface OnUnregistrationFinished {
    public void onSuccess();

    public void onError(String errorMessage);
  }
}
