/*
 * Runs a task's work off the main thread and delivers its outcome back on it. execute calls
 * onPreExecute on the caller's thread and runs doInBackground on a cached pool shared by all
 * tasks. It then posts either onCancelled or onPostExecute to the main looper.
 */
package jp.lorlevik.fluctsdk.shared.logevent;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * A background task: doInBackground runs on a pool thread, onPostExecute on the main thread.
 * The feature names what the task is for.
 */
public abstract class LorlevikAsyncTask<Params, Progress, Result> {

    public enum Feature {
        GOOGLE_AD_ID,
        AD_SERVER_REQUEST
    }

    private static final ExecutorService EXECUTOR = Executors.newCachedThreadPool();

    private final Feature feature;
    /**
     * Volatile because cancel may be called from any thread while the flag is read on the main
     * thread.
     */
    private volatile boolean cancelled;

    public LorlevikAsyncTask(Feature feature) {
        this.feature = feature;
    }

    public Feature getFeature() {
        return feature;
    }

    protected void onPreExecute() {
    }

    protected abstract Result doInBackground(Params... params);

    protected void onPostExecute(Result result) {
    }

    protected void onCancelled() {
    }

    public void cancel() {
        cancelled = true;
    }

    @SafeVarargs
    public final void execute(final Params... params) {
        onPreExecute();
        // Bound to the main looper rather than the caller's, so execute can be called from a
        // thread without a looper.
        final Handler main = new Handler(Looper.getMainLooper());
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                final Result result = doInBackground(params);
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        // Cancellation is checked only here: doInBackground still runs to the end,
                        // and a cancel that arrives after this runnable has run has no effect.
                        if (cancelled) {
                            onCancelled();
                        } else {
                            onPostExecute(result);
                        }
                    }
                });
            }
        });
    }
}
