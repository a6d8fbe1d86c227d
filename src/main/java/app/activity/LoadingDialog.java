/*
 * A ProgressDialog whose show and dismiss unwrap the context to reach its Activity. Both do
 * nothing when that activity is finishing, and both throw IllegalStateException when the base
 * context is not an Activity.
 */
package app.activity;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.ContextWrapper;

public final class LoadingDialog
  extends ProgressDialog
{
  public LoadingDialog(Context context)
  {
    super(context);
  }
  
  /**
   * Also skips super.dismiss() when the dialog is not showing.
   */
  public final void dismiss()
  {
    Context base = ((ContextWrapper)getContext()).getBaseContext();
    if (!(base instanceof Activity)) {
      throw new IllegalStateException("Context type is not Activity");
    }
    Activity activity = (Activity)base;
    if (activity.isFinishing()) {
      return;
    }
    if (isShowing()) {
      super.dismiss();
    }
  }
  
  public final void show()
  {
    Context base = ((ContextWrapper)getContext()).getBaseContext();
    if (!(base instanceof Activity)) {
      throw new IllegalStateException("Context type is not Activity");
    }
    Activity activity = (Activity)base;
    if (activity.isFinishing()) {
      return;
    }
    super.show();
  }
}
