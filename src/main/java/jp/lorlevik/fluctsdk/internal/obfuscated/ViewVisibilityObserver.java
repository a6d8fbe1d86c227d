package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.os.Handler;
import android.os.Looper;
import android.view.View;

/**
 * Watches how much of a view is on screen (every 200 ms while observing) and reports each change:
 * the visible ratio, whether it is detached, shown, and covered (its window without focus).
 */
public class ViewVisibilityObserver {

    public interface VisibilityListener {
        void onVisibilityChanged(float ratio, boolean isDetached, boolean isShown, boolean isCovered);
    }

    private static final long INTERVAL_MILLIS = 200L;

    private final View view;
    private final ScreenSizeProvider screenSizeProvider;
    private final ViewabilityCalculator calculator;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private VisibilityListener listener;
    private boolean observing;
    private String last;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            if (!observing) {
                return;
            }
            checkVisibility();
            handler.postDelayed(this, INTERVAL_MILLIS);
        }
    };

    public ViewVisibilityObserver(View view) {
        this.view = view;
        this.screenSizeProvider = new ScreenSizeProvider(view);
        this.calculator = new ViewabilityCalculator(view, screenSizeProvider);
    }

    public void setListener(VisibilityListener listener) {
        this.listener = listener;
    }

    public void startObserving() {
        if (observing) {
            return;
        }
        observing = true;
        handler.post(check);
    }

    public void stopObserving() {
        observing = false;
        handler.removeCallbacks(check);
    }

    /**
     * Makes the next check report the current state even if it has not changed.
     */
    public void reset() {
        last = null;
        if (observing) {
            handler.removeCallbacks(check);
            handler.post(check);
        }
    }

    /**
     * The size of the display the view is on, null before it is attached.
     */
    public ScreenSize getSnapshot() {
        return screenSizeProvider.getDisplaySize();
    }

    void checkVisibility() {
        boolean detached = !view.isAttachedToWindow();
        boolean shown = view.isShown();
        boolean covered = !view.hasWindowFocus();
        float ratio = detached ? 0f : calculator.getVisibleRatio();
        String state = ratio + "/" + detached + "/" + shown + "/" + covered;
        if (state.equals(last) || listener == null) {
            return;
        }
        last = state;
        listener.onVisibilityChanged(ratio, detached, shown, covered);
    }
}
