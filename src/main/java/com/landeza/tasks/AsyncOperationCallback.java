package com.landeza.tasks;

/**
 * Interface used to inform when some async operation start, finished or when error happened. If some dialog was
 * opened while operation was in progress, this callback can be used for closing that dialog.
 */
public interface AsyncOperationCallback {
  public void onPreExecute();

  public void onPostExecute();

  /**
   * The meaning and range of value are left to the caller; the default implementation ignores it.
   */
  public void onProgress(int value);

  public void onCancel();

  public void onError(String errMessage);
}
