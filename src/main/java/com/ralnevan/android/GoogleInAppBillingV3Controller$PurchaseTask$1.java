/*
 * Yes/no listener for the dialog that asks whether to retry sending a purchase receipt. Yes
 * records a tracking step under the controller's orderId and passes the task's purchaseData to
 * access$3200 again. No records a different step and shows a localized network-error dialog whose
 * OK button goes to a nested listener.
 */
package com.ralnevan.android;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.Tracker2;

final class GoogleInAppBillingV3Controller$PurchaseTask$1
  implements DialogManager.ChoiceListener
{
  final GoogleInAppBillingV3Controller.PurchaseTask purchaseTask;
  /**
   * The failed send's result is kept so the purchase can still end with its code and message if no
   * dialog can be shown.
   */
  final GoogleInAppBillingV3Controller.BillingResult result;

  GoogleInAppBillingV3Controller$PurchaseTask$1(GoogleInAppBillingV3Controller.PurchaseTask paramPurchaseTask, GoogleInAppBillingV3Controller.BillingResult paramBillingResult)
  {
    purchaseTask = paramPurchaseTask;
    result = paramBillingResult;
  }

  @Override
  public final void onPositive()
  {
    Logger.debug(GoogleInAppBillingV3Controller.TAG, "re-launching coin purchase flow.");
    Tracker2.track(purchaseTask.controller.orderId, "08-1:invokeIABSendReceiptRetryGo");
    GoogleInAppBillingV3Controller.access$3200(purchaseTask.controller, purchaseTask.purchaseData);
  }

  @Override
  public final void onNegative() {
    Tracker2.track(purchaseTask.controller.orderId, "08-2:invokeIABSendReceiptRetryUserCanceled");
    String str1 = GoogleInAppBillingV3Controller.localize("ネットワークエラー");
    String str2 = GoogleInAppBillingV3Controller.localize("購入データが送信\nできませんでした。\n\n再送するため、\nネットワーク接続を確認して\n再度購入ボタンを押して下さい。");
    String str3 = GoogleInAppBillingV3Controller.localize("OK");
    try {
      DialogManager.getInstance().showDialog(str1, str2, str3, new GoogleInAppBillingV3Controller$PurchaseTask$1$1(this));
    }
    catch (SDKException localSDKException) {
      Logger.warn(GoogleInAppBillingV3Controller.TAG, "could not show retry-confirmation-dialog.", localSDKException);
      purchaseTask.controller.finishPurchase(result.code, result.message);
    }
  }
}
