/*
 * Background task that reports an opened push notification, by the id it was built with, to the
 * server through NetworkManager; the response is only returned and nothing acts on it.
 */
package com.landeza.tasks;

import android.content.Context;
import android.os.AsyncTask;

import com.landeza.model.ResponseObject;
import com.landeza.network.NetworkManager;

public class OpenNotificationTask extends AsyncTask<Void, Void, ResponseObject> {

  // fields
  private Context context;
  private int campaignId;

  public OpenNotificationTask(Context context, int campaignId) {
    super();
    this.context = context;
    this.campaignId = campaignId;
  }

  @Override
  protected ResponseObject doInBackground(Void... params) {
    // Any exception is printed and swallowed, which leaves the result null.
    ResponseObject responseObject = null;
    try {
      responseObject = NetworkManager.sendOpenRequest(context, campaignId);
    } catch (Exception e) {
      e.printStackTrace();
    }
    return responseObject;
  }

}
