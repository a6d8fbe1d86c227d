package jp.obtarel.dot;

import android.graphics.PixelFormat;
import android.opengl.GLSurfaceView;

/**
 * Surface setup of the engine's GL view: an OpenGL ES 2.0 context, and for a translucent view an
 * RGBA8888 surface with the given depth and stencil sizes (opaque views keep RGB565).
 */
public class GL2JNIViewUtils {

    public static void setSurfaceFormat(GLSurfaceView view, boolean translucent, int depth, int stencil) {
        if (translucent) {
            view.getHolder().setFormat(PixelFormat.TRANSLUCENT);
            view.setEGLConfigChooser(8, 8, 8, 8, depth, stencil);
        } else {
            view.setEGLConfigChooser(5, 6, 5, 0, depth, stencil);
        }
        view.setEGLContextClientVersion(2);
    }
}
