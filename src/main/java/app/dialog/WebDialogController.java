/*
 * Owns the shared web dialog, the purchase observer and the list of active logout sessions;
 * getInstance() throws SDKException until instance is set.
 */
package app.dialog;

import android.app.Dialog;

import com.ralnevan.android.lang.SDKException;
import app.activity.ActivityHolder;

import java.util.ArrayList;

public final class WebDialogController
{
  public static WebDialogController instance;
  public WebDialog dialog;
  public final PurchaseObserver purchaseObserver = new PurchaseObserver(this);
  /**
   * Removal and snapshotting of this list both lock this controller.
   */
  public final ArrayList sessions = new ArrayList();
  
  public WebDialogController()
  {
    createDialog();
  }
  
  public static WebDialogController getInstance()
    throws SDKException
  {
    WebDialogController current = instance;
    if (current == null) {
      throw new SDKException("WebDialogController is not initialized yet.");
    }
    return current;
  }
  
  public final void createDialog()
  {
    dialog = new WebDialog(ActivityHolder.getInstance().getCurrentActivity());
    dialog.setCancelable(false);
  }
  
  public final synchronized void dismissDialog()
  {
    // The field is cleared only when the dialog was showing; a hidden dialog stays referenced and
    // can be shown again.
    Dialog current = dialog;
    if ((current != null) && (current.isShowing()))
    {
      dialog.dismiss();
      dialog = null;
    }
  }
}
