/*
 * Cocos2d-x GL surface set up with an alpha-capable format and drawn above its window, so content
 * behind it shows through transparent pixels.
 */
package jp.obtarel.dot;

import android.content.Context;
import android.view.MotionEvent;

import org.cocos2dx.lib.Cocos2dxGLSurfaceView;

// Unlike GLSurfaceView, it has alpha channel.

public class TranslucentGLSurfaceView extends Cocos2dxGLSurfaceView {

        public TranslucentGLSurfaceView(Context context) {
            super(context);
            GL2JNIViewUtils.setSurfaceFormat(this, true, 16, 0);
            // Places the surface above the window's other contents.
            setZOrderOnTop(true);
        }

        @Override
        public boolean dispatchTouchEvent(MotionEvent event) {
            return super.dispatchTouchEvent(event);
        }

}
