/*
 * Shows and hides one blocking progress dialog for billing, and shows confirm dialogs for
 * overseas-account and network errors. The progressDialog field holds the only dialog this helper
 * tracks, so showProgress closes any earlier one before opening another, and dismissProgress
 * clears it. When the confirm dialog cannot be shown, the static helpers fall back to logging or
 * to finishing the activity.
 */
package app.billing;

import android.app.Activity;
import android.util.Log;

import app.activity.ActivityHolder;
import app.activity.AlertCallback;
import app.activity.LoadingDialog;
import app.dialog.ConfirmDialogController;

import com.ralnevan.android.lang.SDKException;

public final class ProgressHelper {
    /**
     * Null whenever no dialog is showing; only showProgress sets it, and only when an activity is
     * found.
     */
    public LoadingDialog progressDialog;

    public void dismissProgress() {
        if (progressDialog != null) {
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showProgress(String message, Activity activity) {
        dismissProgress();
        if (activity == null) {
            final ActivityHolder activityHolder = ActivityHolder.getInstance();
            final Activity current = activityHolder.getCurrentActivity();
            // Falls back to the current activity tracked by ActivityHolder; if that is also null,
            // no dialog is created and the field stays null.
            activity = current;
        }
        if (activity != null) {
            progressDialog = new LoadingDialog(activity);
            progressDialog.setProgressStyle(0);
            progressDialog.setMessage(message);
            // Not cancellable, so it stays up until dismissProgress is called.
            progressDialog.setCancelable(false);
            progressDialog.show();
        }
    }

    public static void showOverseasError(Activity activity) {
        // Pressing OK logs the message and then finishes the given activity, if there is one.
        final AlertCallback confirmListener = () -> finishWithMessage("海外の Play ストアアカウントをお使いの場合は、日本の Play ストアアカウントをお使いください", activity);
        try {
            final ConfirmDialogController confirmDialog = ConfirmDialogController.getInstance();
            confirmDialog.show("海外購入できません", "海外の Play ストアアカウントをお使いの場合は、日本の Play ストアアカウントをお使いください", "OK", confirmListener);
        } catch (SDKException e) {
            Log.e("RalnevanBillingUiUtils", "showing confirm dialog error:", e);
            // When the dialog cannot be shown, the activity is finished at once, just as pressing
            // OK would do.
            if (activity != null) {
                activity.finish();
            }
        }
    }

    public static void finishWithMessage(String message, Activity activity) {
        Log.i("RalnevanBillingUiUtils", "message : " + message);
        if (activity != null) {
            activity.finish();
        }
    }

    public static void showErrorDialog(int errorCode) {
        final String message = "インターネット接続を確認してください。"
                + "有効な場合、時間をおいてからお試し下さい。"
                + "\n改善しない場合は、お問い合わせください。(ErrorCode:" + errorCode + ")";
        // Pressing OK only logs the message; nothing else changes.
        final AlertCallback okListener = () -> logMessage(message);
        try {
            final ConfirmDialogController confirmDialog = ConfirmDialogController.getInstance();
            confirmDialog.show("エラー", message, "OK", okListener);
        } catch (SDKException e) {
            Log.e("RalnevanBillingUiUtils", "showing confirm dialog error:", e);
        }
    }

    public static void logMessage(String message) {
        Log.i("RalnevanBillingUiUtils", "message : " + message);
    }
}
