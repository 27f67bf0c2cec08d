/*
 * Sends a location to the server as JSON and reports the outcome to an optional
 * AsyncOperationCallback. The callback's onPreExecute runs before the work starts, then either its
 * onPostExecute for a status below 400 or its onError with a message.
 */
package com.landeza.tasks;

import android.content.Context;
import android.location.Location;
import android.os.AsyncTask;

import com.landeza.json.SMSJsonParser;
import com.landeza.model.ResponseObject;
import com.landeza.network.NetworkManager;

import java.net.HttpURLConnection;

public class SendLocationTask extends AsyncTask<Void, Void, ResponseObject> {

  // fields
  private Context context;
  private Location location;
  /**
   * Holds the exception message from doInBackground, which onPostExecute reads when there is no
   * response.
   */
  private String msg;

  // call back interface
  private AsyncOperationCallback callback;

  public SendLocationTask(Context context, Location location, AsyncOperationCallback callback) {
    super();
    this.context = context;
    this.location = location;
    this.callback = callback;
  }

  @Override
  protected void onPreExecute() {
    // The callback may be null, in which case the task runs without reporting anything.
    if (callback != null) {
      callback.onPreExecute();
    }
  }

  @Override
  protected ResponseObject doInBackground(Void... params) {
    ResponseObject responseObject = null;
    try {
      String loc = SMSJsonParser.writeLocation(location);

      responseObject = NetworkManager.sendLocationRequest(context, loc);
    } catch (Exception e) {
      e.printStackTrace();
      this.msg = e.getMessage();
    }
    return responseObject;
  }

  @Override
  protected void onPostExecute(ResponseObject responseObject) {
    if (callback != null) {
      // A null response (msg is then the exception's) or an error status goes to onError.
      if (responseObject != null && responseObject.getStatusCode() < HttpURLConnection.HTTP_BAD_REQUEST) {
        // For example, 201 counts as success, while 404 or 500 go to onError with the server's
        // message.
        callback.onPostExecute();
      } else {
        callback.onError(responseObject == null ? msg : responseObject.getMessage());
      }
    }
  }
}
