package com.landeza.tasks;

import android.app.ProgressDialog;
import android.content.Context;

import com.landeza.R;

/**
 * Can be used inside AsyncTask when showing of progress dialog is required. Checks if progress dialog is initialized
 * and shows or hides it according to operation state.
 */
public class DefaultAsyncOperationCallback implements AsyncOperationCallback {
  protected ProgressDialog progressDialog;
  Context context;

  public DefaultAsyncOperationCallback(Context context, ProgressDialog progressDialog) {
    this.progressDialog = progressDialog;
    this.context = context;
  }

  @Override
  public void onPreExecute() {

    // A dialog passed to the constructor is reused. Only when none was given is an indeterminate
    // one with an empty title created here.
    if (this.progressDialog == null) {
      this.progressDialog = ProgressDialog.show(context, "", context.getResources().getString(R.string.lbl_progress),
          true);
    }

  }

  @Override
  public void onPostExecute() {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
      // Clearing the reference makes a repeated finish call do nothing and lets the next
      // onPreExecute create a new dialog.
      this.progressDialog = null;
    }
  }

  @Override
  public void onProgress(int value) {}

  @Override
  public void onCancel() {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }

  @Override
  public void onError(String errMessage) {
    if (this.progressDialog != null) {
      this.progressDialog.dismiss();
      this.progressDialog = null;
    }
  }
}
