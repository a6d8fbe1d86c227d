// Stand-in for the AMoAd SDK's AMoAdInterstitialVideo: one shared instance per (sid, tag); loads the
// sid's video ad (Empty when it has none; the ads AMoAd's servers would have are set by a run or
// test with standInAddAd; Failure for an empty sid) and plays it to the end.
package com.amoad;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

public class AMoAdInterstitialVideo {
    private static final Map<String, AMoAdInterstitialVideo> instances = new HashMap<>();
    private static final Set<String> sidsWithAd = new HashSet<>();

    private final Handler main = new Handler(Looper.getMainLooper());
    private final String sid;
    private Listener listener;
    private boolean cancellable = true;
    private boolean loaded;

    public interface Listener {
        void onLoad(AMoAdInterstitialVideo sender, AdResult result);

        void onStart(AMoAdInterstitialVideo sender);

        void onComplete(AMoAdInterstitialVideo sender);

        void onFailed(AMoAdInterstitialVideo sender);

        void onShown(AMoAdInterstitialVideo sender);

        void onDismissed(AMoAdInterstitialVideo sender);

        void onClick(AMoAdInterstitialVideo sender);
    }

    public static void standInAddAd(String sid) {
        sidsWithAd.add(sid);
    }

    private AMoAdInterstitialVideo(String sid) {
        this.sid = sid;
    }

    public static synchronized AMoAdInterstitialVideo sharedInstance(Context context, String sid, String tag) {
        String key = sid + "/" + tag;
        if (!instances.containsKey(key)) {
            instances.put(key, new AMoAdInterstitialVideo(sid));
        }
        return instances.get(key);
    }

    public void setListener(Listener listener) {
        this.listener = listener;
    }

    public void setCancellable(boolean cancellable) {
        this.cancellable = cancellable;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * Unlike the SDK, which requests ads from AMoAd's servers, this load only checks the sid
     * against standInAddAd's set, and remove makes each added ad serve one load.
     */
    public void load(Context context) {
        main.post(() -> {
            if (sid == null || sid.isEmpty()) {
                listener.onLoad(this, AdResult.Failure);
            } else if (!sidsWithAd.remove(sid)) {
                listener.onLoad(this, AdResult.Empty);
            } else {
                loaded = true;
                listener.onLoad(this, AdResult.Success);
            }
        });
    }

    public void show(Context context) {
        if (!loaded) {
            main.post(() -> listener.onFailed(this));
            return;
        }
        loaded = false;
        // Shown, start, complete and dismissed all fire in one post, with no playback time, and
        // setCancellable has no effect.
        main.post(() -> {
            listener.onShown(this);
            listener.onStart(this);
            listener.onComplete(this);
            listener.onDismissed(this);
        });
    }
}
