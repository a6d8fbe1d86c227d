/*
 * BillingService subclass that guards against a null start intent and passes purchase-state
 * changes to the SDK. onStart stops the service when it gets a null intent and otherwise lets the
 * base class dispatch the intent. onPurchaseStateChanged forwards the signed data and signature
 * only when RalnevanSdk reports ready, and otherwise logs and drops them.
 */
package com.ralnevan.android.iab;

import android.content.Intent;
import com.ralnevan.android.RalnevanSdk;
import com.ralnevan.android.utils.Logger;

/**
 * Billing service that passes purchase-state changes to the Ralnevan SDK.
 */
public class RalnevanBillingService extends BillingService
{
  @Override
  protected final void onResponseCode(long requestId, Consts.ResponseCode responseCode)
  {
    // look up the request before the base class handles the response
    BillingService.Request defer = getRequest(requestId);
    super.onResponseCode(requestId, responseCode);

    if ((defer != null) && 
      (responseCode != Consts.ResponseCode.RESULT_OK)) {
      String message = "failed:" + responseCode.toString();
      Consts.ResponseCode userCanceled = Consts.ResponseCode.RESULT_USER_CANCELED;
    }
  }

  @Override
  public void onStart(Intent intent, int startId)
  {
    Logger.info("RalnevanBillingService", "Received start id " + startId + ": " + intent);
    // A null intent carries no action to dispatch, so the service stops itself instead of calling
    // the base class.
    if (intent == null) {
      Logger.warn("RalnevanBillingService", "Stopping self service as null intent was received.");
      stopSelf();
    } else {
      super.onStart(intent, startId);
    }
  }

  @Override
  protected final void onPurchaseStateChanged(int startId, String signedData, String signature) {
    if (RalnevanSdk.isReady()) {
      RalnevanSdk ralnevan = RalnevanSdk.getInstance();

      // The static prepare step receives this service along with the data and runs before
      // purchaseStateChanged on the instance.
      RalnevanSdk.preparePurchaseStateChanged(signedData, signature, this);
      ralnevan.purchaseStateChanged(signedData, signature);
    } else {
      Logger.warn("RalnevanBillingService", "Ralnevan SDK is not ready.  Skipping purchaseStateChanged process.");
    }
  }
}
