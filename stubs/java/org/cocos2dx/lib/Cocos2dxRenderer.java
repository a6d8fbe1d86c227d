/*
 * Stand-in for the cocos2d-x engine's renderer (org.cocos2dx.lib.Cocos2dxRenderer). The engine draws
 * a frame every animation interval on its GL thread; this one draws nothing, but keeps the timer
 * the game's WebView bridge relies on: each frame, once the WebView interval has passed, the
 * registered callback runs (it flushes the queued answers to the page).
 */
package org.cocos2dx.lib;

import android.opengl.GLSurfaceView;
import android.os.SystemClock;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class Cocos2dxRenderer implements GLSurfaceView.Renderer {

    public interface OnTimerCallback {
        void onTimeOut();
    }

    private static long sAnimationInterval = 1000L / 60;
    private static long sWebViewInterval = 1000L / 30;
    private static OnTimerCallback sWebViewCallback;
    private long mLastWebViewTime;

    public static void setAnimationInterval(double seconds) {
        sAnimationInterval = (long) (seconds * 1000);
    }

    public static long getAnimationInterval() {
        return sAnimationInterval;
    }

    public static void setWebViewInterval(long interval) {
        sWebViewInterval = interval;
    }

    public static void setWebViewCallback(OnTimerCallback callback) {
        sWebViewCallback = callback;
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        long now = SystemClock.uptimeMillis();
        if (sWebViewCallback != null && now - mLastWebViewTime >= sWebViewInterval) {
            mLastWebViewTime = now;
            sWebViewCallback.onTimeOut();
        }
    }
}
