/*
 * Drives fullscreen through system UI visibility flags instead of window flags. suspend applies
 * hideFlags and resume applies restoreFlags. Visibility changes are reported only by the system
 * callback installed in enable, so enable must run first for the listener to hear anything.
 */
package jp.obvanex.sdk.android.fullscreen;

import android.app.Activity;
import android.view.View;

public class SystemUiController extends WindowFlagsController {
  private int restoreFlags = 0;

  private int hideFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;
  private int stableFlags = View.SYSTEM_UI_FLAG_LOW_PROFILE;

  private View.OnSystemUiVisibilityChangeListener uiVisibilityListener = new View.OnSystemUiVisibilityChangeListener() {
    @Override
    public void onSystemUiVisibilityChange(int visibility) {
      boolean visible;
      // Any stableFlags bit in the reported visibility, LOW_PROFILE included, means hidden.
      // Otherwise restoreFlags are reapplied and visible is reported.
      if ((visibility & stableFlags) != 0) {
        visible = false;
        visibilityListener.onVisibilityChanged(visible);
      } else {
        visible = true;
        view.setSystemUiVisibility(restoreFlags);
        visibilityListener.onVisibilityChanged(visible);
      }
      uiVisible = visible;
    }
  };

  private boolean uiVisible = true;

  protected SystemUiController(Activity activity, View view, int flags) {
    super(activity, view, flags);

    if ((flags & 2) != 0) {
      restoreFlags |= View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
      hideFlags |= View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
    }

    // Mask 6 also matches bit 2, so flags 2 runs both blocks while flags 4 runs only this one.
    if ((flags & 6) != 0) {
      restoreFlags |= View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
      hideFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
      stableFlags |= View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
    }
  }

  @Override
  public void enable() {
    view.setOnSystemUiVisibilityChangeListener(uiVisibilityListener);
  }

  @Override
  public void suspend() {
    view.setSystemUiVisibility(hideFlags);
  }
  @Override
  public void resume() {
    view.setSystemUiVisibility(restoreFlags);
  }
}
