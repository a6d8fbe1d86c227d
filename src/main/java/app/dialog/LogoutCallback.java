/*
 * Carries a login controller, a name and an optional logout listener, and reports a finished
 * logout through complete().
 */
package app.dialog;

import com.ralnevan.android.Ralnevan;

/**
 * On completion, calls loginController.setAutoLogin(true) and then notifies the optional listener of success.
 */
public final class LogoutCallback
{
  public final com.ralnevan.android.jp.JPLoginController loginController;
  public final String name;
  public final Ralnevan.OnLogoutComplete logoutListener;
  
  public LogoutCallback(com.ralnevan.android.jp.JPLoginController loginController, String name, Ralnevan.OnLogoutComplete logoutListener)
  {
    super();
    this.loginController = loginController;
    this.name = name;
    this.logoutListener = logoutListener;
  }
  
  public final void complete()
  {
    loginController.setAutoLogin(true);
    // A null listener is allowed; auto-login is still switched back on in that case.
    Ralnevan.OnLogoutComplete listener = logoutListener;
    if (listener != null) {
      listener.onSuccess();
    }
  }
}
