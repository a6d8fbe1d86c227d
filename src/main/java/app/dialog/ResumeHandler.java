package app.dialog;

import android.app.Activity;

import app.activity.BillingBase;

import java.util.Timer;

/**
 * Keeps the login controller bound to the activity that is currently resumed.
 */
public final class ResumeHandler
  extends BillingBase
{
  public final com.ralnevan.android.jp.JPLoginController loginController;
  public Activity activity;
  
  public ResumeHandler(com.ralnevan.android.jp.JPLoginController loginController, Activity activity)
  {
    super();
    this.loginController = loginController;
    this.activity = activity;
  }
  
  @Override
  public final void onActivityResumed(Activity resumedActivity)
  {
    // The login controller is rebound only when a different activity instance resumes.
    if (activity != resumedActivity)
    {
      activity = resumedActivity;
      loginController.createLoginDialog(resumedActivity);
    }
    SplashHolder splashScreen = loginController.splashScreen;
    // A splash screen in state 2 gets a fresh 2000 ms timeout and is moved to state 1.
    if ((splashScreen != null) && (splashScreen.state == 2))
    {
      synchronized (splashScreen)
      {
        (splashScreen.timer = new Timer(false)).schedule(new HandlerTimerTask(splashScreen), 2000L);
      }
      splashScreen.state = 1;
    }
  }
}
