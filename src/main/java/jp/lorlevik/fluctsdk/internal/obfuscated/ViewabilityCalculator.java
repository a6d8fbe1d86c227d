/*
 * Computes what fraction of a view's measured area lies inside the visible part of its activity's
 * content area, clipped to the screen size. getVisibleRatio walks from the view to its activity,
 * window and content view, and clips the content rectangle to the screen. It then clips the view
 * rectangle to that and divides the overlap area by the view area. A missing activity, window or
 * content view, a null screen size or a zero-size view gives 0.
 */
package jp.lorlevik.fluctsdk.internal.obfuscated;

import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;

public class ViewabilityCalculator {
    private final View view;
    private final ScreenSizeProvider screenProvider;

    public ViewabilityCalculator(View view, ScreenSizeProvider screenProvider) {
        this.view = view;
        this.screenProvider = screenProvider;
    }

    private Activity getActivity() {
        return ActivityResolver.findActivity(view);
    }

    private ViewGroup getContentView() {
        View decor = getDecorView();
        // findViewById returns null when the decor view has no content child, and a null window or
        // activity also yields null here.
        return decor != null ? (ViewGroup) decor.findViewById(android.R.id.content) : null;
    }

    private View getDecorView() {
        Window window = getWindow();
        return window != null ? window.getDecorView() : null;
    }

    private Window getWindow() {
        Activity activity = getActivity();
        return activity != null ? activity.getWindow() : null;
    }

    /**
     * 広告ビューのうち、画面上のコンテンツ領域に表示されている面積の割合を返します。
     */
    public float getVisibleRatio() {
        ScreenSize screenSize = getScreenSize();
        ViewGroup content = getContentView();
        if (screenSize == null || content == null) {
            return 0f;
        }
        final int[] contentLoc = new int[2];
        // Screen coordinates of the top-left corner plus the measured size give the far corner, so
        // an unmeasured content view has zero width and height.
        content.getLocationOnScreen(contentLoc);
        Rect contentRect = new Rect(
                contentLoc[0],
                contentLoc[1],
                contentLoc[0] + content.getMeasuredWidth(),
                contentLoc[1] + content.getMeasuredHeight());

        // Clamps the content box to the screen, e.g. content starting at y 63 with measured height
        // 2000 on a 1920-high screen ends at 1920.
        Rect screenRect = new Rect(
                contentRect.left < 0 ? 0 : contentRect.left,
                contentRect.top < 0 ? 0 : contentRect.top,
                contentRect.right > screenSize.width ? screenSize.width : contentRect.right,
                contentRect.bottom > screenSize.height ? screenSize.height : contentRect.bottom);

        ViewRect viewRect = getViewRect();
        // The view is clipped to the visible content. If there is no overlap, the clipped width or
        // height is taken as 0.
        Rect displayedRect = new Rect(
                viewRect.left < screenRect.left ? screenRect.left : viewRect.left,
                viewRect.top < screenRect.top ? screenRect.top : viewRect.top,
                viewRect.right > screenRect.right ? screenRect.right : viewRect.right,
                viewRect.bottom > screenRect.bottom ? screenRect.bottom : viewRect.bottom);
        // Clipping never widens the view's box, so with a positive view size the ratio falls
        // between 0 and 1. For example, a 200-wide view at x 150 on a 300-wide screen keeps 150 of
        // its 200 columns and gives 0.75.
        float displayedArea = Math.max(displayedRect.width(), 0) * Math.max(displayedRect.height(), 0);
        // Example: a 100x100 view with its top half off screen gives 100*50/10000 = 0.5. A
        // zero-size view has no visible area and gives 0.
        if (viewRect.getWidth() <= 0 || viewRect.getHeight() <= 0) {
            return 0f;
        }
        float visibleRatio = displayedArea / (viewRect.getWidth() * viewRect.getHeight());
        // Only negative values are clamped.
        return visibleRatio < 0 ? 0 : visibleRatio;
    }

    /**
     * Asked again on each getVisibleRatio call; a null size makes the ratio 0.
     */
    public ScreenSize getScreenSize() {
        return screenProvider.getDisplaySize();
    }

    public ViewRect getViewRect() {
        final int[] loc = new int[2];
        view.getLocationOnScreen(loc);
        return new ViewRect(
                loc[0],
                loc[1],
                loc[0] + view.getMeasuredWidth(),
                loc[1] + view.getMeasuredHeight());
    }
}
