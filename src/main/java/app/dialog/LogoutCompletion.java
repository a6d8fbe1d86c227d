package app.dialog;

import android.app.Dialog;
import android.webkit.CookieManager;

import com.ralnevan.android.Ralnevan;
import core.WebDialogListener;

import java.util.HashSet;

/**
 * Completes a logout once the web dialog has closed, based on the succeeded flag.
 */
public final class LogoutCompletion
  implements WebDialogListener
{
  public final com.ralnevan.android.jp.c_2 session;
  public final WebDialogController controller;
  public final Ralnevan.OnLogoutComplete logoutListener;
  public boolean succeeded;
  
  public LogoutCompletion(com.ralnevan.android.jp.c_2 session, WebDialogController controller, Ralnevan.OnLogoutComplete logoutListener)
  {
    this.session = session;
    this.controller = controller;
    this.logoutListener = logoutListener;
    succeeded = false;
  }
  
  public final void finishLogout()
  {
    if (succeeded)
    {
      // The shared dialog is dismissed both before and after the login-required callbacks, because
      // a listener may open it again.
      com.ralnevan.android.ui.f_2 dialogs = com.ralnevan.android.ui.f_2.a();
      Dialog shown = dialogs.a_4;
      if ((shown != null) && (shown.isShowing()))
      {
        dialogs.a_4.dismiss();
        dialogs.a_4 = null;
      }
      session.n = true;
      Ralnevan.OnLogoutComplete listener = logoutListener;
      if (listener != null) {
        listener.onSuccess();
      }
      // On success, every platform listener is told that a login is now required.
      for (Ralnevan.PlatformListener platformListener : (HashSet<Ralnevan.PlatformListener>) com.ralnevan.android.e_2.c().a()) {
        platformListener.onLoginRequired();
      }
      com.ralnevan.android.ui.f_2 remainingDialogs = com.ralnevan.android.ui.f_2.a();
      Dialog remaining = remainingDialogs.a_4;
      if ((remaining != null) && (remaining.isShowing()))
      {
        remainingDialogs.a_4.dismiss();
        remainingDialogs.a_4 = null;
      }
    }
    else
    {
      session.n = true;
      Ralnevan.OnLogoutComplete listener = logoutListener;
      if (listener != null) {
        listener.onCancel();
      }
    }
    // The listener removes itself under the controller lock, which matches the copy-under-lock in
    // WebDialogViewClient.
    WebDialogController current = controller;
    synchronized (current)
    {
      current.sessions.remove(this);
    }
    // Cookies are flushed to storage so that the logout state lasts beyond the current process.
    CookieManager.getInstance().flush();
  }
}
