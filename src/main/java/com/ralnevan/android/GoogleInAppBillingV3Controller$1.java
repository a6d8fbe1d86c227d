/*
 * Runnable that looks up purchases not yet consumed and resumes processing on one of them. If
 * controller.queryPurchases throws an IabException, it logs the message with the description from
 * access$2300 and ends the purchase with that response and message. Otherwise it calls access$3100
 * on the controller, then either ends the purchase with code -4 or passes the first Purchase to
 * access$2800.
 */
package com.ralnevan.android;

import com.ralnevan.android.utils.Logger;
import java.util.List;

final class GoogleInAppBillingV3Controller$1
  implements Runnable
{
  final GoogleInAppBillingV3Controller controller;

  GoogleInAppBillingV3Controller$1(GoogleInAppBillingV3Controller paramGoogleInAppBillingV3Controller)
  {
    controller = paramGoogleInAppBillingV3Controller;
  }

  @Override
  public final void run() {
    List localList;
    try {
      localList = controller.queryPurchases();
    } catch (GoogleInAppBillingV3Controller.IabException localIabException) {
      Logger.error(GoogleInAppBillingV3Controller.TAG, localIabException.message + "\nDesc: " + GoogleInAppBillingV3Controller.access$2300(localIabException.response), localIabException);

      controller.finishPurchase(localIabException.response, localIabException.message);
      return;
    }
    GoogleInAppBillingV3Controller.access$3100(controller);
    // A null list and an empty list are handled the same way: finishPurchase gets -4 and a fixed
    // message.
    if ((localList == null) || (localList.isEmpty())) {
      controller.finishPurchase(-4, "No unconsumed item found.");
    } else {
      // When several purchases come back, this run handles only index 0 and leaves the rest
      // untouched.
      if (localList.size() > 1) {
        Logger.warn(GoogleInAppBillingV3Controller.TAG, "There are more than 1 unconsumed items...Processing the first one.");
      }
      GoogleInAppBillingV3Controller.Purchase localPurchase = (GoogleInAppBillingV3Controller.Purchase)localList.get(0);
      GoogleInAppBillingV3Controller.access$2800(controller, localPurchase);
    }
  }
}
