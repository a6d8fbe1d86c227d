/*
 * Alert callback run when the user confirms the notice that in-app billing is unavailable on this
 * device: it logs that billing is unsupported and fails the current purchase with code -1012.
 */
package app.billing;

import android.util.Log;

import app.activity.AlertCallback;

final public class ConfirmListener implements AlertCallback {
    @Override
    public void onResult() {
        Log.i("RalnevanBillingUiUtils", "confirmed:この端末では現在In App Billing決済を利用できません。時間をおいてから再度お試しください；またGoogleアカウントが端末に設定されている事をご確認ください。");
        Log.w("RalnevanBillingUiUtils", "BillingService is not supported in this console.");
        final BillingManager billingManager = BillingManager.getInstance();
        billingManager.failPurchase(-1012);
    }
}
