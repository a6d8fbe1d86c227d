package app.dialog;

import java.util.TimerTask;

/**
 * Timer callback that hands its work to the login controller's handler thread instead of running on the
 * timer thread.
 */
public final class DelayedPostTask
  extends TimerTask
{
  public final com.ralnevan.android.jp.JPLoginController loginController;
  
  public DelayedPostTask(com.ralnevan.android.jp.JPLoginController loginController)
  {
    super();
    this.loginController = loginController;
  }
  
  @Override
  public final void run()
  {
    loginController.handler.post(new com.ralnevan.android.jp.TokenRefreshTask(this));
  }
}
