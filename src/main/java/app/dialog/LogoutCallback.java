package app.dialog;

import com.ralnevan.android.Ralnevan;
import webview.ResultCallback;

/**
 * On completion, calls session.a(true) and then notifies the optional listener of success.
 */
public final class LogoutCallback
  extends ResultCallback
{
  public final com.ralnevan.android.jp.c_2 session;
  public final String name;
  public final Ralnevan.OnLogoutComplete logoutListener;
  
  public LogoutCallback(com.ralnevan.android.jp.c_2 session, String name, Ralnevan.OnLogoutComplete logoutListener)
  {
    super();
    this.session = session;
    this.name = name;
    this.logoutListener = logoutListener;
  }
  
  public final void complete()
  {
    session.a(true);
    Ralnevan.OnLogoutComplete listener = logoutListener;
    if (listener != null) {
      listener.onSuccess();
    }
  }
}
