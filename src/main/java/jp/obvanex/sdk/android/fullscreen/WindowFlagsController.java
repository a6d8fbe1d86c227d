/*
 * Fullscreen via window flags: enable may extend the layout into the screen area, suspend and
 * resume set or clear FLAG_FULLSCREEN, and each call notifies the listener synchronously.
 * SystemUiController overrides all three methods without calling these.
 */
package jp.obvanex.sdk.android.fullscreen;

import android.app.Activity;
import android.view.View;
import android.view.WindowManager;

public class WindowFlagsController extends FullscreenController {
  private boolean visible = true;

  protected WindowFlagsController(Activity activity, View view, int features) {
    super(activity, view, features);
  }

  @Override
  public void enable() {
    if ((flags & 1) == 0) {
      // ステータスバー領域までレイアウトを広げる
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS, WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
    }
  }

  @Override
  public void suspend() {
    if ((flags & 2) != 0) {
      activity.getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    this.visibilityListener.onVisibilityChanged(false);
    visible = false;
  }

  @Override
  public void resume() {
    if ((flags & 2) != 0) {
      // setFlags with value 0 and mask FLAG_FULLSCREEN clears just that flag and leaves other
      // window flags untouched.
      activity.getWindow().setFlags(0, WindowManager.LayoutParams.FLAG_FULLSCREEN);
    }

    visibilityListener.onVisibilityChanged(true);
    visible = true;
  }
}
