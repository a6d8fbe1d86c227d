/*
 * ServiceConnection that attaches the controller to the in-app billing service and records whether
 * version 3 in-app items are supported for this app's package. On connect it stores the service
 * interface in controller.billingService and then calls isBillingSupported. A zero response sets
 * billingSupported to true, and any other response sets it to false. On disconnect the stored
 * service is cleared to null.
 */
package com.ralnevan.android;

import android.content.ComponentName;
import android.content.Context;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import com.android.vending.billing.IInAppBillingService;
import com.ralnevan.android.utils.Logger;

final class GoogleInAppBillingV3Controller$5
  implements ServiceConnection
{
  final GoogleInAppBillingV3Controller controller;
  final Context context;

  GoogleInAppBillingV3Controller$5(GoogleInAppBillingV3Controller paramGoogleInAppBillingV3Controller, Context paramContext)
  {
    controller = paramGoogleInAppBillingV3Controller;
    context = paramContext;
  }

  @Override
  public final void onServiceConnected(ComponentName paramComponentName, IBinder paramIBinder)
  {
    Logger.debug(GoogleInAppBillingV3Controller.TAG, "Billing service connected.");
    controller.billingService = IInAppBillingService.Stub.asInterface(paramIBinder);
    String str = context.getPackageName();
    try
    {
      // The arguments are API version 3, the caller's package name and the "inapp" item type; the
      // service answers with a response code.
      int i = controller.billingService.isBillingSupported(3, str, "inapp");
      if (i == 0) {
        controller.billingSupported = true;
        Logger.info(GoogleInAppBillingV3Controller.TAG, "Google in-app billing(v3) is supported.");
      } else {
        controller.billingSupported = false;
        Logger.warn(GoogleInAppBillingV3Controller.TAG, "Google in-app billing(v3) is not supported in this terminal.");
      }
    } catch (RemoteException e) {
      Logger.error(GoogleInAppBillingV3Controller.TAG, "Cannot start checkBillingSupported.");
    }
  }

  @Override
  public final void onServiceDisconnected(ComponentName paramComponentName) {
    Logger.debug(GoogleInAppBillingV3Controller.TAG, "Billing service disconnected.");
    controller.billingService = null;
  }
}
