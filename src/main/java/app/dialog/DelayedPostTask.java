package app.dialog;

import java.util.TimerTask;

/**
 * Timer callback that hands its work to the session's handler thread instead of running on the
 * timer thread.
 */
public final class DelayedPostTask
  extends TimerTask
{
  public final com.ralnevan.android.jp.JPLoginController session;
  
  public DelayedPostTask(com.ralnevan.android.jp.JPLoginController session)
  {
    super();
    this.session = session;
  }
  
  @Override
  public final void run()
  {
    session.handler.post(new com.ralnevan.android.jp.TokenRefreshTask(this));
  }
}
