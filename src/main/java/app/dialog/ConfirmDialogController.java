/*
 * Holds a process-wide confirm-dialog controller and posts alert dialogs onto the UI thread of
 * whichever activity is current.
 */
package app.dialog;

import android.app.Activity;

import com.ralnevan.android.lang.SDKException;
import app.activity.ActivityHolder;
import app.activity.AlertCallback;

public final class ConfirmDialogController
{
  /**
   * Never assigned in this class; getInstance() throws SDKException while it is still null.
   */
  public static ConfirmDialogController instance;
  
  public static ConfirmDialogController getInstance()
    throws SDKException
  {
    ConfirmDialogController current = instance;
    if (current == null) {
      throw new SDKException("ConfirmDialogController is not initialized yet.");
    }
    return current;
  }
  
  public final void show(String title, String message, String buttonText, AlertCallback callback)
  {
    Activity activity = ActivityHolder.getInstance().getCurrentActivity();
    // With no current activity the request is dropped silently and the callback is never passed
    // on.
    if (activity == null) {
      return;
    }
    // runOnUiThread runs the alert at once if show() is already on that activity's UI thread,
    // otherwise it queues it there.
    activity.runOnUiThread(new AlertRunnable(this, activity, title, message, buttonText, callback));
  }
}
