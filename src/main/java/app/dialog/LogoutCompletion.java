/*
 * Tracks one logout shown in the web dialog: the view client sets succeeded when the page reports
 * its outcome, and finishLogout turns that flag into callbacks. On success it closes the
 * DialogManager dialog, marks the logout finished, reports success and asks every platform
 * listener to log in again; otherwise it marks the logout finished and reports a cancel. Either
 * way it leaves the controller's session list under the controller's lock and flushes WebView
 * cookies.
 */
package app.dialog;

import android.app.Dialog;
import android.webkit.CookieManager;

import com.ralnevan.android.Ralnevan;
import app.activity.WebDialogListener;

import java.util.HashSet;

public final class LogoutCompletion
  implements WebDialogListener
{
  public final com.ralnevan.android.jp.JPLoginController loginController;
  public final WebDialogController controller;
  public final Ralnevan.OnLogoutComplete logoutListener;
  /**
   * Starts false, so finishLogout called before any page outcome takes the cancel path.
   */
  public boolean succeeded;
  
  public LogoutCompletion(com.ralnevan.android.jp.JPLoginController loginController, WebDialogController controller, Ralnevan.OnLogoutComplete logoutListener)
  {
    this.loginController = loginController;
    this.controller = controller;
    this.logoutListener = logoutListener;
    succeeded = false;
  }
  
  public final void finishLogout()
  {
    if (succeeded)
    {
      com.ralnevan.android.ui.DialogManager dialogs = com.ralnevan.android.ui.DialogManager.getInstance();
      Dialog shown = dialogs.dialog;
      if ((shown != null) && (shown.isShowing()))
      {
        dialogs.dialog.dismiss();
        dialogs.dialog = null;
      }
      loginController.logoutFinished = true;
      Ralnevan.OnLogoutComplete listener = logoutListener;
      if (listener != null) {
        listener.onSuccess();
      }
      for (Ralnevan.PlatformListener platformListener : (HashSet<Ralnevan.PlatformListener>) com.ralnevan.android.Platform.getInstance().getLoginListeners()) {
        platformListener.onLoginRequired();
      }
      // The manager's dialog is checked again after the listeners ran, and dismissed if one is
      // showing then.
      com.ralnevan.android.ui.DialogManager remainingDialogs = com.ralnevan.android.ui.DialogManager.getInstance();
      Dialog remaining = remainingDialogs.dialog;
      if ((remaining != null) && (remaining.isShowing()))
      {
        remainingDialogs.dialog.dismiss();
        remainingDialogs.dialog = null;
      }
    }
    else
    {
      loginController.logoutFinished = true;
      Ralnevan.OnLogoutComplete listener = logoutListener;
      if (listener != null) {
        listener.onCancel();
      }
    }
    WebDialogController current = controller;
    synchronized (current)
    {
      current.sessions.remove(this);
    }
    CookieManager.getInstance().flush();
  }
}
