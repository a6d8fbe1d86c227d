/*
 * Turns a billing result into a result page: each handled status picks a path and posts a
 * PurchaseCompleteRunnable to the current activity's UI thread, then the observer unregisters
 * itself from the purchase notifier.
 */
package app.dialog;

import com.ralnevan.android.Ralnevan;

import app.billing.BillingManager;
import app.billing.BillingRepository;
import app.billing.BillingResult2;
import app.billing.ResultObserver;
import app.activity.ActivityHolder;

public final class PurchaseObserver
  extends ResultObserver
{
  public final WebDialogController controller;
  
  public PurchaseObserver(WebDialogController controller)
  {
    super();
    this.controller = controller;
  }
  
  @Override
  public final void onResult(BillingResult2 result)
  {
    switch (result.status)
    {
    case SUCCEED:
      {
        WebDialogController controller = this.controller;
        // Only a non-null platform whose market code is GOOGLE_ANDROID_MARKET gets /_vc_iab_done;
        // a null platform or any other market gets /_coin_iab_done.
        String path = ((com.ralnevan.android.Platform.getInstance() == null) || (com.ralnevan.android.Platform.getInstance().marketCode != Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET)) ? "/_coin_iab_done" : "/_vc_iab_done";
        ActivityHolder.getInstance().getCurrentActivity().runOnUiThread(new PurchaseCompleteRunnable(controller, path));
        break;
      }
    case ALREADY_PROCESSED:
      {
        WebDialogController controller = this.controller;
        String path = BillingRepository.getOrphanErrorUrl();
        ActivityHolder.getInstance().getCurrentActivity().runOnUiThread(new PurchaseCompleteRunnable(controller, path));
        break;
      }
    case FAILED:
      {
        WebDialogController controller = this.controller;
        String path = BillingRepository.getFailedErrorUrl(result.responseCode);
        ActivityHolder.getInstance().getCurrentActivity().runOnUiThread(new PurchaseCompleteRunnable(controller, path));
        break;
      }
    default:
      break;
    }
    // Runs for every status, including ones with no case, so the observer is removed whatever the
    // outcome.
    BillingManager.getInstance().purchaseNotifier.deleteObserver(this.controller.purchaseObserver);
  }
}
