/*
 * Base class for fullscreen handling. create always returns a SystemUiController, enable sets it
 * up, and suspend and resume switch between hidden and restored system UI, reporting the state to
 * a VisibilityListener. flags holds the requested feature bits that subclasses test.
 */
package jp.obvanex.sdk.android.fullscreen;

import android.app.Activity;
import android.view.View;

public abstract class FullscreenController {
  /**
   * A no-op listener used whenever none is set, so subclasses can call visibilityListener without
   * a null check.
   */
  private static VisibilityListener defaultListener = new VisibilityListener() {
    @Override
    public void onVisibilityChanged(boolean visible) {
    }
  };

  protected Activity activity;
  protected View view;
  protected int flags;
  protected VisibilityListener visibilityListener = defaultListener;

  public static FullscreenController create(Activity activity, View view, int requiredFeature) {
    return new SystemUiController(activity, view, requiredFeature);
  }

  protected FullscreenController(Activity activity, View view, int requiredFeature) {
    this.activity = activity;
    this.view = view;
    this.flags = requiredFeature;
  }

  public abstract void enable();

  /**
   * フルスクリーン表示中であるか否かの状態の変化をlistenerに通知する。
   * @param listener 変化を受け取るリスナ
   */
  public void setVisibilityListener(VisibilityListener listener) {
    // ヌルの場合は既定のリスナを使う
    this.visibilityListener = (listener != null) ? listener : FullscreenController.defaultListener;
  }

  public abstract void suspend();
  public abstract void resume();

  public interface VisibilityListener {
    public void onVisibilityChanged(boolean visible);
  }
}
