package app.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.View;

import java.util.Timer;

/**
 * Shared state for a splash screen; timer and handler are read and cleared by HandlerTimerTask
 * under this object's lock.
 */
public final class SplashHolder {
    public final Activity activity; // The activity whose layout inflater creates the splash view.
    public final View view; // The inflated splash view.
    public int state; // 0: no timeout, 1: the 2000 ms timeout runs, 2: paused until the next resume.
    public Timer timer;
    public Handler handler; // The handler used to post the splash completion notification.

    /**
     * The controller argument is not stored; inflating here must run on a thread that may use the
     * activity's inflater.
     */
    public SplashHolder(com.ralnevan.android.jp.JPLoginController jploginController, Activity activity, int layoutId) {
        super();
        state = 0;
        this.timer = null;
        this.handler = null;
        this.activity = activity;
        this.view = activity.getLayoutInflater().inflate(layoutId, null);
    }
}
