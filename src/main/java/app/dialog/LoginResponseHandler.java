/*
 * Completes a login request by moving the HTTP client's cookies into the WebView for the given
 * domain and then starting a token session from the JSON reply.
 */
package app.dialog;

import android.util.Log;

import java.net.CookieHandler;
import java.net.CookieManager;
import java.net.CookieStore;

import app.activity.SdkConfigHolder;
import app.http.PipesResponseCallback;

import org.json.JSONException;
import org.json.JSONObject;

public final class LoginResponseHandler
  extends PipesResponseCallback
{
  public final com.ralnevan.android.jp.JPLoginController loginController;
  public final String domain;
  
  public LoginResponseHandler(com.ralnevan.android.jp.JPLoginController loginController, String domain)
  {
    super();
    this.loginController = loginController;
    this.domain = domain;
  }
  
  @Override
  public final void onSuccess(String response)
  {
    try
    {
      // Cookies are copied before the JSON is parsed, so they reach the WebView even when the body
      // later fails to parse.
      CookieStore cookieStore = ((CookieManager)CookieHandler.getDefault()).getCookieStore();
      com.ralnevan.android.jp.JPLoginController.copyCookiesToWebView(loginController, domain, cookieStore);
      JSONObject json = new JSONObject(response);
      String userId = json.getString("user_id");
      String token = json.getString("oauth_token");
      String tokenSecret = json.getString("oauth_token_secret");
      // userId is stored only after all three keys were read; a reply missing any of them throws
      // JSONException first and leaves the stored id and the session untouched.
      SdkConfigHolder.instance.userId = userId;
      loginController.setTokenSession(token, tokenSecret, 3600, "");
      return;
    }
    catch (JSONException e)
    {
      e.printStackTrace();
    }
  }
  
  @Override
  public final void onError(Throwable error, String response)
  {
    Log.w("JPLoginController", "onFailure:" + error.toString());
  }
}
