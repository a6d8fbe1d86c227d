/*
 * Delivers a fixed ad-id result, marked as limit ad tracking, to an AdIdClient.Callback through a
 * Scheduler. The default scheduler posts to the given Context's main looper, so onResult runs on
 * the main thread after notifyZeroAdId returns, even when it is called from the main thread.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.content.Context;
import android.os.Handler;

import jp.lorlevik.fluctsdk.shared.adid.AdIdClient;

/**
 * ゼロの広告識別子をメインスレッドで通知する。
 */
public class ZeroAdIdNotifier {

    private final AdIdClient.Callback callback;

    private final Context context;

    private final Scheduler scheduler;

    public interface Scheduler {
        public void post(Context context, Runnable runnable);
    }

    public ZeroAdIdNotifier(Context context, AdIdClient.Callback callback) {
        this(context, callback, new Scheduler() {
            @Override
            public void post(Context context, Runnable runnable) {
                final Handler handler = new Handler(context.getMainLooper());
                handler.postDelayed(runnable, 0L);
            }
        });
    }

    ZeroAdIdNotifier(Context context, AdIdClient.Callback callback, Scheduler scheduler) {
        this.context = context;
        this.callback = callback;
        this.scheduler = scheduler;
    }

    public void notifyZeroAdId() {
        scheduler.post(context, new Runnable() {
            @Override
            public void run() {
                // Shaped like a successful lookup with isLmt true, so an AdServerRequestTask given
                // this result sends lmt=1.
                callback.onResult(new AdIdClient.Succeed("00000000-0000-0000-0000-000000000000", true));
            }
        });
    }

}
