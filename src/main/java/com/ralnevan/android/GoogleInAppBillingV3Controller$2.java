/*
 * Dialog action listener that holds a controller and one Purchase. When the user acts, it logs the
 * resend and passes that same purchase to access$3200 on the controller.
 */
package com.ralnevan.android;

import com.ralnevan.android.utils.Logger;

final class GoogleInAppBillingV3Controller$2
  implements DialogManager.ActionListener
{
  final GoogleInAppBillingV3Controller controller;
  final GoogleInAppBillingV3Controller.Purchase purchase;

  GoogleInAppBillingV3Controller$2(GoogleInAppBillingV3Controller paramGoogleInAppBillingV3Controller, GoogleInAppBillingV3Controller.Purchase paramPurchase)
  {
    controller = paramGoogleInAppBillingV3Controller;
    purchase = paramPurchase;
  }

  @Override
  public final void onAction()
  {
    Logger.info(GoogleInAppBillingV3Controller.TAG, "Resend orphaned receipt.");
    GoogleInAppBillingV3Controller.access$3200(controller, purchase);
  }
}
