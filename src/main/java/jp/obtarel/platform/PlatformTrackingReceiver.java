package jp.obtarel.platform;

import android.app.Activity;
import android.net.Uri;

import jp.obtarel.adjust.Adjust;
import jp.obtarel.dot.Dot;

/**
 * Attribution tracking of the game. Nothing is tracked until the page starts it (setup); a deep
 * link that arrives earlier is kept and sent once tracking runs.
 */
public class PlatformTrackingReceiver {
    private static boolean isSetup = false;

    public static void setup(Dot appController) {
        if (isSetup) {
            return;
        }
        Adjust.onCreate(appController);
        isSetup = true;
        // setup is called while the activity is resumed, so the session starts now.
        Adjust.onResume(appController);
    }

    public static void sendDeepLinkData(Uri data) {
        Adjust.setDeepLinkData(data);
        if (isSetup) {
            Adjust.appWillOpenUrl();
        }
    }

    public static void onResume(Activity activity) {
        if (isSetup) {
            Adjust.onResume(activity);
        }
    }

    public static void onPause(Activity activity) {
        if (isSetup) {
            Adjust.onPause(activity);
        }
    }
}
