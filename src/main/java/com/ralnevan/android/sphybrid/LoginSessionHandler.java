/*
 * Creates a server login session over HTTP, using one shared AsyncHttpClient that is bound to the
 * activity. createSession posts optional user data to the request-token URL and reads
 * "oauth_token" from the JSON reply. It hands that token to PlatformProxy.authorizeToken, and the
 * verifier that comes back is posted with the token to the create-session URL. sendAccessToken
 * skips that chain and posts an access token and user id straight to the same URL. Both final
 * posts share one response handler, which reports through OnCreateSessionComplete, and every
 * failure path maps errors the same way.
 */
package com.ralnevan.android.sphybrid;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralnevan.android.sphybrid.utils.Log;

import java.io.IOException;
import java.net.ConnectException;
import java.util.HashMap;
import java.util.Map;

import jp.obtarel.dot.Dot;
import jp.obtarel.dot.DotBootController;
import jp.obtarel.dot.DotLoginSession;
import jp.obtarel.dot.NetworkUtil;
import jp.obtarel.dot.PersistentCookie;
import jp.obtarel.platform.PlatformError;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformSuccessCallback;

import org.apache.http.client.HttpResponseException;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginSessionHandler {
  private Dot activity;
  private AsyncHttpClient client;

  private static String TAG = "LoginSessionHandler";

  public static enum ConnectionState {
    NONE, AUTHORIZING, SENDING_VERIFIER
  }

  /**
   * Receives the result of a session attempt. When checkMaintenanceMode handles an HTTP 503,
   * neither method is called, because the game is rebooted instead.
   */
  public static interface OnCreateSessionComplete {
    public void onSuccess();

    public void onError(WGFError error);
  }

  public LoginSessionHandler(Dot activity) {
    this.activity = activity;
    client = NetworkUtil.createAsyncHttpClientWithBasicAuth(activity);
  }

  /**
   * The true flag lets requests already in flight for this activity be interrupted, not just the
   * queued ones.
   */
  public void cancelRequests() {
    client.cancelRequests(activity, true);
  }

  public void createSession(final Map<String, String> userData, final OnCreateSessionComplete onComplete) {
    if (Log.isShowDebugLog())
      Log.i(TAG, "begin authorizeToken");

    // A null userData map still produces a request, with an empty parameter set.
    RequestParams params;
    if (userData != null) {
      params = new RequestParams(userData);
    } else {
      params = new RequestParams();
    }

    if (Log.isShowDebugLog())
      Log.i(TAG, "Postbody" + params.toString());
    client.post(AppConfig.getRequestTokenURL(), params,
        new AsyncHttpResponseHandler() {
          @Override
          public void onSuccess(String response) {
            if (Log.isShowDebugLog())
              Log.i(TAG, "request token success");
            try {
              JSONObject json = new JSONObject(response);
              // optString does not throw on a missing key, so authorizeToken is reached even when
              // the reply lacks a token. Only a body that is not JSON takes the catch branch.
              final String token = json.optString("oauth_token");
              PlatformProxy.authorizeToken(token, new PlatformSuccessCallback() {
                @Override
                public void onSuccess() {
                }

                // This is the overload that carries the verifier. The session is completed only
                // from here; the no-argument onSuccess does nothing.
                @Override
                public void onSuccess(String verifier) {
                  if (Log.isShowDebugLog())
                    Log.i(TAG, "authorizeToken Success");
                  sendVerifier(verifier, token, onComplete);
                }

                @Override
                public void onError(PlatformError error) {
                  if (Log.isShowDebugLog())
                    Log.i(TAG, "authorizeToken Error:" + error.toString());
                  onComplete.onError(new WGFError(error));
                }
              });

            } catch (JSONException e) {
              e.printStackTrace();
              onComplete.onError(new WGFError(500, "server returns unexpected non-JSON result"));
            }
          }

          @Override
          public void onFailure(Throwable error, final String content) {
            // The body text is checked before the status code, so a "Country denied." reply wins
            // even if it arrives with a 503.
            if ("Country denied.".equals(content)) {
              onComplete.onError(new DotLoginSessionCountryDeniedWGFError(-1, content));
              return;
            }
            if (!LoginSessionHandler.this.checkMaintenanceMode(error)) {
              final String errorMessage;
              // ConnectException is a subclass of IOException, so it must be tested first. If the
              // order were swapped, a refused connection would be reported as a general network
              // failure.
              if (error instanceof ConnectException) {
                errorMessage = "game server is unavailable temporary";
              } else if (error instanceof IOException) {
                errorMessage =  "network connection is unavailable";
              } else {
                errorMessage = "unknown error occured";
              }
              onComplete.onError(new WGFError(500, errorMessage));
            }
          }
        });

  }

  private void sendVerifier(final String verifier, final String token, final OnCreateSessionComplete onComplete) {
    if (Log.isShowDebugLog())
      Log.i(TAG, "begin createSession");
    Map<String, String> newUser = new HashMap<String, String>();
    newUser.put("verifier", verifier);
    newUser.put("oauth_token", token);
    RequestParams params = new RequestParams();
    // Only the keys are logged below, never the values. HashMap iteration order is unspecified, so
    // the parameter order can vary between calls.
    for (String key : newUser.keySet()) {
      params.put(key, newUser.get(key));
    }

    if (Log.isShowDebugLog())
      Log.i(TAG, "Postbody keys: " + newUser.keySet());
    client.post(AppConfig.getCreateSessionURL(), params, getSessionCompleteResponseHandler(onComplete));
  }

  /**
   * Posts straight to the create-session URL without the request-token and verifier steps. The
   * result goes through the same handler as sendVerifier.
   */
  public void sendAccessToken(final String accessToken, final String userId, final OnCreateSessionComplete onComplete) {
    if (Log.isShowDebugLog())
      Log.i(TAG, "begin createSession");
    Map<String, String> newUser = new HashMap<String, String>();
    newUser.put("accessToken", accessToken);
    newUser.put("userId", userId);
    RequestParams params = new RequestParams();
    for (String key : newUser.keySet()) {
      params.put(key, newUser.get(key));
    }

    if (Log.isShowDebugLog()){
      Log.i(TAG, "Postbody keys: " + newUser.keySet());
      Log.i(TAG, "target url: " + AppConfig.getCreateSessionURL());
    }
    
    client.post(AppConfig.getCreateSessionURL(), params, getSessionCompleteResponseHandler(onComplete));
  }
  
  private AsyncHttpResponseHandler getSessionCompleteResponseHandler(final OnCreateSessionComplete onComplete) {
	return new AsyncHttpResponseHandler() {
	    @Override
		  public void onSuccess(String response) {
			try {
			  JSONObject json = new JSONObject(response);
			  // optBoolean yields false for a missing or non-boolean field. Only an explicit true
			  // counts as success.
			  boolean success = json.optBoolean("success");
			  if (success == true) {
				  // The cookie sync runs before onSuccess, so anything the caller does on success
				  // already sees the synced session cookies.
				  PersistentCookie.syncCookiesWithWebview(DotLoginSession.getSessionCookieStore(), null);
				  onComplete.onSuccess();
		    	} else {
		    	  onComplete.onError(new WGFError(500, "failed to get access token"));
		    	}
			} catch (JSONException e) {
		    	onComplete.onError(new WGFError(500, "server returns unexpected non-JSON result"));
			}
		  }
		
		  @Override
		  public void onFailure(Throwable error, final String content) {
		    if ("Country denied.".equals(content)) {
		      onComplete.onError(new DotLoginSessionCountryDeniedWGFError(-1, content));
		      return;
		    }
		    if (!LoginSessionHandler.this.checkMaintenanceMode(error)) {
		      final String errorMessage;
		      if (error instanceof ConnectException) {
		        errorMessage = "game server is unavailable temporary";
		      } else if (error instanceof IOException) {
		        errorMessage =  "network connection is unavailable";
		      } else {
		        errorMessage = "unknown error occured";
		      }
		      onComplete.onError(new WGFError(500, errorMessage));
		    }
		  }
	 				
		};
  }
  
  /**
   * Returns true only for an HttpResponseException whose status is 503. Any other throwable maps
   * to status 0, which never matches. For example, a 503 boots the game without Ralnevan and
   * returns true, so the caller reports nothing further; a 500 returns false and the caller sends
   * its own error.
   */
  private boolean checkMaintenanceMode(Throwable error) {
    final int statusCode;
    if (error instanceof HttpResponseException) {
      HttpResponseException httpException = (HttpResponseException) error;
      statusCode = httpException.getStatusCode();
    } else {
      statusCode = 0;
    }
    if (statusCode == 503) {
      // if the signed in status is used here, the question is whether or not the user should be signed out
      // and user data cleared here.
      DotBootController.bootGameWithoutRalnevan(Dot.getAppController());
      return true;
    }
    return false;
  }
}
