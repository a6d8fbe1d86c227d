package app.dialog;

import com.ralnevan.android.Ralnevan;

/**
 * On completion, calls session.setAutoLogin(true) and then notifies the optional listener of success.
 */
public final class LogoutCallback
{
  public final com.ralnevan.android.jp.JPLoginController session;
  public final String name;
  public final Ralnevan.OnLogoutComplete logoutListener;
  
  public LogoutCallback(com.ralnevan.android.jp.JPLoginController session, String name, Ralnevan.OnLogoutComplete logoutListener)
  {
    super();
    this.session = session;
    this.name = name;
    this.logoutListener = logoutListener;
  }
  
  public final void complete()
  {
    session.setAutoLogin(true);
    Ralnevan.OnLogoutComplete listener = logoutListener;
    if (listener != null) {
      listener.onSuccess();
    }
  }
}
