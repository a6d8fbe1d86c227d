/*
 * Stand-in for the cocos2d-x engine's GL view (org.cocos2dx.lib.Cocos2dxGLSurfaceView). The engine's
 * GL thread is played by a handler loop: queued events run, then the renderer draws a frame, once
 * every animation interval while the view is resumed. Touches reach the view only while enabled.
 */
package org.cocos2dx.lib;

import android.content.Context;
import android.opengl.GLSurfaceView;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;

public class Cocos2dxGLSurfaceView extends GLSurfaceView {

    private final Handler mGLHandler = new Handler(Looper.getMainLooper());
    private Cocos2dxRenderer mRenderer;
    private boolean mRunning;
    private boolean mIsEnableTouchEvent = true;

    private final Runnable mFrame = new Runnable() {
        @Override
        public void run() {
            if (!mRunning) {
                return;
            }
            mRenderer.onDrawFrame(null);
            mGLHandler.postDelayed(this, Math.max(1, Cocos2dxRenderer.getAnimationInterval()));
        }
    };

    public Cocos2dxGLSurfaceView(Context context) {
        super(context);
    }

    public void setCocos2dxRenderer(Cocos2dxRenderer renderer) {
        mRenderer = renderer;
        mRenderer.onSurfaceCreated(null, null);
        onResume();
    }

    @Override
    public void queueEvent(Runnable r) {
        mGLHandler.post(r);
    }

    @Override
    public void onResume() {
        if (mRenderer != null && !mRunning) {
            mRunning = true;
            mGLHandler.post(mFrame);
        }
    }

    @Override
    public void onPause() {
        mRunning = false;
        mGLHandler.removeCallbacks(mFrame);
    }

    public void setIsEnableTouchEvent(Boolean isEnable) {
        mIsEnableTouchEvent = isEnable;
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        return mIsEnableTouchEvent && super.dispatchTouchEvent(event);
    }
}
