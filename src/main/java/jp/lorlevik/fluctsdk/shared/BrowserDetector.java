package jp.lorlevik.fluctsdk.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Asks the package manager whether an intent (a web page) can be opened.
 */
public class BrowserDetector {
    private final Context context;

    public BrowserDetector(Context context) {
        this.context = context;
    }

    public boolean isLaunchable(Intent intent) {
        return !context.getPackageManager().queryIntentActivities(intent, PackageManager.MATCH_DEFAULT_ONLY).isEmpty();
    }

    public boolean isBrowserInstalled() {
        return isLaunchable(new Intent(Intent.ACTION_VIEW, Uri.parse("https://")));
    }
}
