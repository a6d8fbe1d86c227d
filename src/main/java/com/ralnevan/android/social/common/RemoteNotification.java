package com.ralnevan.android.social.common;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralnevan.android.Error;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.fcm.RemoteNotificationController;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;

import app.social.GetRemoteNotificationsEnabledHandler;
import app.social.SendRemoteNotificationHandler;
import app.social.SetRemoteNotificationsEnabledHandler;

import app.rpc.RequestClient;

import app.support.ApiProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class for registering for and viewing remote notifications.
 *
 */
public class RemoteNotification {

  /**
   * RemoteNotificationClient abstracts various custom java library specific
   * functionality. Avoid implementing this class but instead extend it like as
   * below:
   *
   * {@literal<pre>
   * public class CustomRemoteNotificationClient extends RemoteNotificationClient {
   *  public boolean handleMessage(Context context, Intent intent) {
   *   ...
   *  }
   *  ...
   * }
   * </pre>}
   *
   */
  public static class RemoteNotificationClient {
    /**
     * Called with a built notification so that it can be tweaked before it is
     * displayed.
     *
     * @param notification
     *          The already built Notification object
     * @param context
     *          The current context
     * @param intent
     *          The raw intent which includes the notification message payload
     */
    public void tweakNotification(Notification notification, Context context,
        Intent intent) {
    }

    /**
     * Handles a registration message.
     *
     * @param context
     *          The current context
     * @param error
     *          The registration result
     */
    public boolean handleRegistration(Context context, String error) {
      return false;
    }

    /**
     * Handles a remote notification message.
     *
     * @param context
     *          The current context
     * @param intent
     *          The raw intent which includes the notification message payload
     */
    public boolean handleMessage(Context context, Intent intent) {
      return false;
    }
  }

  /**
   * Interface for a remote notification listener. Receives remote notification
   * messages.
   *
   */
  public interface RemoteNotificationListener {
    /**
     * Receive a remote notification message.
     *
     * @param context
     *          Current context.
     * @param intent
     *          The intent which contains the payload data.
     */
    public void handleReceive(Context context, Intent intent);
  }

  /**
   * Interface to handle the response from getRemoteNotificationsEnabled
   * operations.
   *
   */
  public interface OnGetRemoteNotificationsEnabledComplete {
    /**
     * Triggered when the operation failed.
     *
     * @param error
     *          The error.
     */
    void onError(Error error);

    /**
     * Triggered when the operation is successful.
     *
     * @param enabled
     *          true if enabled, false otherwise
     */
    void onSuccess(final boolean enabled);
  }

  /**
   * Interface to handle the response from send operations.
   *
   */
  public interface OnSendComplete {
    /**
     * Triggered when the operation failed.
     *
     * @param error
     *          The error.
     */
    void onError(Error error);

    /**
     * Triggered when a remote notification is successfully sent.
     *
     * @param response
     *          response handler
     */
    void onSuccess(final RemoteNotificationResponse response);
  }

  /**
   * Interface to handle the response from setRemoteNotificationsEnabled
   * operations.
   *
   */
  public interface OnSetRemoteNotificationsEnabledComplete {
    /**
     * Triggered when the operation failed.
     *
     * @param error
     *          The error.
     */
    void onError(Error error);

    /**
     * Triggered when the operation is successful.
     */
    void onSuccess();
  }

  /**
   * Static-only class; the private constructor prevents instances.
   */
  private RemoteNotification() {
  }

  /**
   * Displays the status bar notification based on this message's properties.
   *
   * @param context
   *          the current context.
   * @param intent
   *          the received message intent.
   */
  public static void displayStatusBarNotification(final Context context,
      final Intent intent) {
    // Both branches make the same call, so this works whether or not the SDK is initialized.
    if (Ralnevan.isInitialized()) {
      RemoteNotificationController.displayStatusBarNotification(context, intent);
    } else {
      RemoteNotificationController.displayStatusBarNotification(context, intent);
    }
  }

  /**
   * Extract the payload contained within the intent.
   *
   * @param intent
   *          the received message intent.
   * @return payload
   */
  public static RemoteNotificationPayload extractPayloadFromIntent(
      final Intent intent) {
    // Both paths return the same result; payload extraction does not depend on initialization.
    if (Ralnevan.isInitialized()) {
      return RemoteNotificationController.extractPayloadFromIntent(intent);
    }
    return RemoteNotificationController.extractPayloadFromIntent(intent);
  }

  /**
   * Asynchronous operation to get remote notifications enabled.
   *
   * @remark This operation gets the remote notification enabled state.
   *
   * @param listener
   *          The completion handler which is called when the response received.
   */
  public static void getRemoteNotificationsEnabled(
      final OnGetRemoteNotificationsEnabledComplete listener) {
    // Unlike the People calls, initialization is checked first, so an uninitialized SDK logs a
    // warning and never asks for the request client.
    if (Ralnevan.isInitialized()) {
      try {
        final RequestClient requestClient = ApiProvider.createClient();
        // Only the "state" field of the config is requested.
        final JSONArray fields = new JSONArray();
        fields.put("state");
        final JSONObject payload = new JSONObject();
        payload.put("appId", "@app");
        payload.put("userId", "@me");
        payload.put("fields", fields);
        requestClient.callMethod("remotenotification.getConfig",
            payload, new GetRemoteNotificationsEnabledHandler(listener));
      } catch (final JSONException ex) {
        listener.onError(new Error(ErrorMap.BAD_REQUEST));
      } catch (final SDKException e) {
        listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
      }
    } else {
      Log.w(
          "RemoteNotification",
          "Ralnevan system is not initialized.  Please call "
              + "Ralnevan.initialize() before RemoteNotification.getRemoteNotificationsEnabled().");

      // The listener is null-checked only on this path; the catch blocks above call it without a
      // check.
      if (listener != null) {
        listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
      }
    }
    return;
  }

  /**
   * Sends a remote notification message to a specified recipient.
   *
   * @param recipientId
   *          Recipient of the remote notification message.
   * @param payload
   *          RemoteNotificationPayload object that contains the message and
   *          its display settings and extras.
   * @param listener
   *          The completion handler which is called when the response received.
   */
  public static void send(final String recipientId,
      final RemoteNotificationPayload payload,
      final OnSendComplete listener) {
    if (Ralnevan.isInitialized()) {
      // An empty or missing message is rejected before any request; recipientId is not checked and
      // is sent as given.
      if (payload == null || payload.getMessage() == null
          || payload.getMessage().length() == 0) {
        listener.onError(new Error(ErrorMap.INVALID_DATA));
        return;
      }

      try {
        final RequestClient requestClient = ApiProvider.createClient();
        final JSONObject payloadJson = new JSONObject();
        payloadJson.put("appId", "@app");
        payloadJson.put("recipientId", recipientId);
        // "@all" is sent as the group ID alongside the single recipient.
        payloadJson.put("groupId", "@all");
        final JSONObject notificationJson = new JSONObject();
        // The payload is nested under remoteNotification.payload, and its toJsonObject leaves out
        // empty optional fields.
        notificationJson.put("payload", payload.toJsonObject());
        payloadJson.put("remoteNotification", notificationJson);

        requestClient.callMethod("remotenotification.send",
            payloadJson, new SendRemoteNotificationHandler(listener));
      } catch (final JSONException ex) {
        listener.onError(new Error(ErrorMap.BAD_REQUEST));
      } catch (final SDKException e) {
        listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
      }
    } else {
      Log.w("RemoteNotification",
          "Ralnevan system is not initialized.  Please call "
              + "Ralnevan.initialize() before RemoteNotification.send().");

      if (listener != null) {
        listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
      }
    }

    return;
  }

  /**
   * Sets the class that will handle an opened remote notification.
   *
   * @param listener
   *          the instance of the remote notification listener.
   */
  public static void setListener(final RemoteNotificationListener listener) {
    // The listener is stored the same way whatever the initialization state, so it can be set
    // before Ralnevan.initialize().
    if (Ralnevan.isInitialized()) {
      RemoteNotificationController.setListener(listener);
    } else {
      RemoteNotificationController.setListener(listener);
    }
  }

  /**
   * Set a new remote notification client instance.
   *
   * @param remoteNotificationClient
   *          A custom remote notification client
   */
  public static void setRemoteNotificationClient(
      final RemoteNotificationClient remoteNotificationClient) {
    // Same on both branches, so the client can be installed before initialization.
    if (Ralnevan.isInitialized()) {
      RemoteNotificationController
          .setRemoteNotificationClient(remoteNotificationClient);
    } else {
      RemoteNotificationController
          .setRemoteNotificationClient(remoteNotificationClient);
    }
  }

  /**
   * Asynchronous operation to set remote notifications enabled.
   *
   * @remark This operation sets the remote notification enabled state.
   *
   * @param enabled
   *          true to enable, false otherwise.
   * @param listener
   *          The completion handler which is called when the response received.
   */
  public static void setRemoteNotificationsEnabled(final boolean enabled,
      final OnSetRemoteNotificationsEnabledComplete listener) {
    if (Ralnevan.isInitialized()) {
      try {
        final RequestClient requestClient = ApiProvider.createClient();
        final JSONObject config = new JSONObject();
        // The boolean is sent as the config "state", the same field getRemoteNotificationsEnabled
        // reads.
        config.put("state", enabled);
        final JSONObject payload = new JSONObject();
        payload.put("appId", "@app");
        payload.put("userId", "@me");
        payload.put("config", config);
        requestClient.callMethod("remotenotification.updateConfig",
            payload, new SetRemoteNotificationsEnabledHandler(listener));
      } catch (final JSONException ex) {
        listener.onError(new Error(ErrorMap.BAD_REQUEST));
      } catch (final SDKException e) {
        listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
      }
    } else {
      Log.w(
          "RemoteNotification",
          "Ralnevan system is not initialized.  Please call "
              + "Ralnevan.initialize() before RemoteNotification.setRemoteNotificationsEnabled().");

      // A null listener is allowed only on this path; the request path and its catch blocks assume
      // non-null.
      if (listener != null) {
        listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
      }
    }
    return;
  }
}
