package com.ralnevan.android.social.common;

import com.ralnevan.android.Error;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;

import app.social.AuthorizeTokenHandler;

import app.rpc.RequestClient;

import app.support.ApiProvider;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Authorizes access tokens.
 */
public final class Auth {
  /**
   * Interface to handle the response from Auth.authorizeToken().
   *
   */
  public interface OnAuthorizeTokenComplete {
    /**
     * Triggered when the operation failed.
     *
     * @param error
     *          The error.
     */
    void onError(Error error);

    /**
     * Triggered when the token was authorized successfully.
     *
     * @param userId
     *          The result string of the authorization.
     */
    void onSuccess(String userId);
  }

  /**
   * Asynchronous operation to authorize token
   *
   * @param token
   *          The token to be authorized.
   * @param listener
   *          The completion handler which is called when the response received.
   */
  public static void authorizeToken(final String token, final OnAuthorizeTokenComplete listener) {
    try {
      // A null token is sent as an empty string rather than omitted, so the request always carries
      // a "token" key.
      final String safeToken = (token == null) ? "" : token;
      final RequestClient requestClient = ApiProvider.createClient();
      final JSONObject payload = new JSONObject();
      payload.put("token", safeToken);
      requestClient.callMethod("accesstoken.authorizeToken", payload,
          new AuthorizeTokenHandler(listener));
    } catch (final JSONException ex) {
      // Errors from building the request are reported through the listener instead of being
      // thrown; the listener is assumed non-null here.
      listener.onError(new Error(ErrorMap.BAD_REQUEST));
    } catch (final SDKException e) {
      // Getting the request client throws SDKException when the SDK is not ready, which is
      // reported as not initialized.
      listener.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
    }
  }
}
