package app.dialog;

import java.util.TimerTask;

/**
 * Timer callback that hands its work to the session's handler thread instead of running on the
 * timer thread.
 */
public final class DelayedPostTask
  extends TimerTask
{
  public final com.ralnevan.android.jp.c_2 session;
  
  public DelayedPostTask(com.ralnevan.android.jp.c_2 session)
  {
    super();
    this.session = session;
  }
  
  @Override
  public final void run()
  {
    session.q.post(new com.ralnevan.android.jp.b_2(this));
  }
}
