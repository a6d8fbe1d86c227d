/*
 * Receives three billing broadcast actions and forwards each as an explicit intent to
 * RalnevanBillingService, copying only the extras that service reads. A purchase-state change
 * passes its signed data and signature on under the same action. An in-app notification becomes a
 * GET_PURCHASE_INFORMATION request keyed by its notification id. A response code is passed on with
 * its request id and code index.
 */
package com.ralnevan.android.iab;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import com.ralnevan.android.utils.Logger;

/**
 * Relays billing broadcasts to RalnevanBillingService through explicit intents. Unknown actions are
 * only logged.
 */
public class BillingReceiver extends BroadcastReceiver
{
  @Override
  public void onReceive(Context context, Intent intent) {
    String action = intent.getAction();
    if ("com.android.vending.billing.PURCHASE_STATE_CHANGED".equals(action)) {
      String signedData = intent.getStringExtra("inapp_signed_data");
      String signature = intent.getStringExtra("inapp_signature");
      Intent intent2 = new Intent("com.android.vending.billing.PURCHASE_STATE_CHANGED");
      // setClass makes the intent explicit, so it goes only to RalnevanBillingService in this app.
      intent2.setClass(context, RalnevanBillingService.class);
      intent2.putExtra("inapp_signed_data", signedData);
      intent2.putExtra("inapp_signature", signature);
      context.startService(intent2);
    } else if ("com.android.vending.billing.IN_APP_NOTIFY".equals(action)) {
      // Every extra is logged at debug level before the id is checked; a null bundle is skipped.
      Bundle extras = intent.getExtras();
      if (extras != null) {
        for (String key : extras.keySet()) {
          Logger.debug("BillingReceiver", "Extra[" + key + "] = " + extras.get(key));
        }
      }

      String notifyId = intent.getStringExtra("notification_id");
      // A null or empty notification_id gives no key to fetch, so no service is started.
      if ((notifyId == null) || (notifyId.length() == 0)) {
        Logger.warn("BillingReceiver", "onReceive IN_APP_NOTIFY, but notification_id is blank.");
      } else {
        Logger.info("BillingReceiver", "notifyId: " + notifyId);

        Intent intent2 = new Intent("com.ralnevan.android.iab.GET_PURCHASE_INFORMATION");
        intent2.setClass(context, RalnevanBillingService.class);
        intent2.putExtra("notification_id", notifyId);
        context.startService(intent2);
      }
    } else if ("com.android.vending.billing.RESPONSE_CODE".equals(action)) {
      long requestId = intent.getLongExtra("request_id", -1L);
      // Missing extras default to request id -1 and the ordinal of RESULT_ERROR, so an incomplete
      // broadcast reaches the service as an error.
      int responseCodeIndex = intent.getIntExtra("response_code", Consts.ResponseCode.RESULT_ERROR.ordinal());

      Intent intent2 = new Intent("com.android.vending.billing.RESPONSE_CODE");
      intent2.setClass(context, RalnevanBillingService.class);
      intent2.putExtra("request_id", requestId);
      intent2.putExtra("response_code", responseCodeIndex);
      context.startService(intent2);
    } else {
      Logger.warn("BillingReceiver", "unexpected action: " + action);
    }
  }
}
