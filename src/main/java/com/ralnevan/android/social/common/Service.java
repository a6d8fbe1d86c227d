package com.ralnevan.android.social.common;

import app.activity.ActivityHolder;

import android.app.Activity;
import android.util.Log;

import com.ralnevan.android.Platform;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.lang.SDKException;

import app.dialog.MatchingDialogListener;

import app.social.BillingUiUtils;

import java.util.List;
import java.util.UUID;

/**
 * Namespace for Service.
 *
 */
public final class Service {
  /**
   * Interface to handle result of dialog operation in Service namespace.
   *
   */
  public interface OnDialogComplete {
    /**
     * Called when dialog removed.
     */
    void onDismiss();
  }

  /**
   * Interface for listener to handle result of sending invite.
   *
   */
  public interface OnPlayerInviterComplete {
    /**
     * Called when the dialog has been closed or cancelled.
     */
    void onDismiss();

    /**
     * Triggered when the invite dialog is submitted.
     *
     * @param recipientIds
     *          Selected invite target.
     */
    void onInviteSent(List<String> recipientIds);
  }

  /**
   * Shows the player inviter to invite friends to the game.
   *
   * @param defaultMessage
   *          The default invitation message.
   * @param invitationPictureUrl
   *          The URL of the picture used in the invitation.
   * @param listener
   *          The completion handler which is called when the invite has been sent.
   */
  public static void openPlayerInviter(final String defaultMessage, final String invitationPictureUrl,
      final OnPlayerInviterComplete listener) {
    // The held activity must be set before this call; the work is posted to its UI thread because
    // it shows a view.
    Activity activity = ActivityHolder.getInstance().getCurrentActivity();
    activity.runOnUiThread(new PlayerInviterRunnable(defaultMessage, invitationPictureUrl, listener));
  }

  /**
   * Opens the user profile dialog for the given user id.
   *
   * @param userId
   *          The user ID whose profile will be opened.
   * @param listener
   *          The completion handler which is called when the dialog has been closed or cancelled.
   */
  public static void openUserProfile(String userId, final OnDialogComplete listener) {
    try {
      // A null user ID becomes an empty string before the dashboard is opened.
      String profileUserId = (userId == null) ? "" : userId;
      Platform.getInstance().openDashboard(profileUserId, listener);
    } catch (SDKException e) {
      // A failure closes nothing but still calls onDismiss, so callers always get a completion.
      Log.e("JPService", "openUserPrafile() failure.", e);
      if (listener != null) {
        listener.onDismiss();
      }
    }
  }

  /**
   * Shows the Bank UI.
   *
   * @param listener
   *          the listener when the dashboard is dismissed.
   */
  public static void showBankUi(final OnDialogComplete listener) {
    BillingUiUtils.showPurchaseDialog(listener);
  }

  /**
   * Shows the Community UI.
   *
   * @param listener
   *          the listener when this view is closed.
   */
  public static void showCommunityUI(final OnDialogComplete listener) {
    // This reads platformState only for its null check: a missing instance or state throws before
    // any dashboard opens.
    Platform.getInstance().platformState
        .getClass();
    // A random request ID ties the dashboard to this listener.
    String requestId = UUID.randomUUID().toString();
    final MatchingDialogListener matchingDialogListener = new MatchingDialogListener(requestId,
        listener);
    RalnevanDashboardActivity.openDashboard(requestId, null, matchingDialogListener);
  }
}
