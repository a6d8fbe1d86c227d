/*
 * Builds an ACTION_VIEW intent for a URI and checks whether it can be launched before anything is
 * started. prepare returns a Succeeded result that holds the context and intent, or a Failed
 * result when the check rejects the intent. Callers must call prepare first and call launch only
 * on a Succeeded result.
 */
package jp.lorlevik.fluctsdk.shared;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

/**
 * Handles activity to launch.
 *
 * If you prepare in advance, you get corresponding result, so can execute launch if applicable.
 */
public class ActivityStarter {
    /**
     * Result and its subclasses are inner classes with private constructors, so outside code gets
     * them only from prepare and tells them apart by their type.
     */
    public abstract class Result {
        private Result() {
        }
    }

    public class Failed extends Result {
        private Failed() {
            super();
        }
    }

    public class Succeeded extends Result {
        private final Context launchFrom;
        private final Intent intent;

        /**
         * 実際にアクティビティ起動をする
         */
        public void launch() {
            // Uses the context that was given to the ActivityStarter, so the activity starts from
            // whatever kind of context the caller supplied.
            launchFrom.startActivity(intent);
        }

        private Succeeded(
                final Context launchFrom,
                final Intent intent
        ) {
            super();

            this.launchFrom = launchFrom;
            this.intent = intent;
        }
    }

    private final Context context;
    private final Uri uri;

    private final BrowserDetector browserDetector;

    public ActivityStarter(final Context context, final Uri uri) {
        this(context, uri, new BrowserDetector(context));
    }

    private PackageManager getPackageManager() {
        return context.getPackageManager();
    }

    public Result prepare(Integer flags) {
        final Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        // A null flags leaves the intent's default flags unchanged; a non-null value is OR-ed into
        // the intent's flags by addFlags.
        if (flags != null) intent.addFlags(flags);

        // The BrowserDetector alone decides the outcome; the URI itself is not checked here.
        if (browserDetector.isLaunchable(intent)) {
            return new Succeeded(context, intent);
        }

        return new Failed();
    }

    private ActivityStarter(final Context context, final Uri uri, final BrowserDetector browserDetector) {
        this.context = context;
        this.uri = uri;
        this.browserDetector = browserDetector;
    }
}
