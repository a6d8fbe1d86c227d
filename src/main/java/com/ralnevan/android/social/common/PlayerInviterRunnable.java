/*
 * Opens the player inviter partial view from the fields captured at construction. run() swaps null
 * message and picture URL for empty strings, registers the listener with CallbackRegistry to get a
 * request id, and hands that id and both strings to PartialViewController;
 * Service.openPlayerInviter posts it to the UI thread.
 */
package com.ralnevan.android.social.common;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.ui.PartialViewController;
import com.ralnevan.android.utils.CallbackRegistry;

import java.util.HashMap;

/**
 * Shows the player inviter partial view.
 */
public final class PlayerInviterRunnable implements Runnable {
  public final String message, pictureUrl;
  public final Service.OnPlayerInviterComplete listener;

  public PlayerInviterRunnable(final String message, final String pictureUrl,
      final Service.OnPlayerInviterComplete listener) {
    this.message = message;
    this.pictureUrl = pictureUrl;
    this.listener = listener;
  }

  @Override
  public final void run() {
    final String defaultMessage = (message == null) ? "" : message;
    final String invitationPictureUrl = (pictureUrl == null) ? "" : pictureUrl;
    final Service.OnPlayerInviterComplete localListener = listener;
    // The id returned by push is what show receives to identify this listener.
    int requestId = CallbackRegistry.getInstance().push(localListener);
    PartialViewController partialViewPresenter = PartialViewController.getInstance();
    HashMap<String, Object> params = new HashMap<String, Object>();
    params.put("defaultMessage", defaultMessage);
    params.put("invitationPictureUrl", invitationPictureUrl);
    try {
      partialViewPresenter.show(PartialViewController.PartialViewType.PlayerInviter, requestId, params);
    } catch (SDKException e) {
      e.printStackTrace();
      // When the view cannot be shown, onDismiss serves as the completion; the listener may be
      // null.
      if (localListener != null) {
        localListener.onDismiss();
      }
    }
  }
}
