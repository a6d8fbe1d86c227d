/*
 * Reacts to URL commands that the proxy activity forwards on a new intent, updating login state on
 * the login controller according to the URL path. Events with another name, no command extra or no
 * path are ignored.
 */
package app.dialog;

import android.net.Uri;

import app.support.CompletionEvent;
import app.support.DialogListenerBase;

import com.ralnevan.android.activity.RalnevanProxyActivity;

public final class ProxyIntentListener
  extends DialogListenerBase
{
  public final com.ralnevan.android.jp.JPLoginController loginController;
  
  public ProxyIntentListener(com.ralnevan.android.jp.JPLoginController loginController)
  {
    super();
    this.loginController = loginController;
  }
  
  @Override
  public final void onEvent(CompletionEvent event)
  {
    if (event.name.equals("fromRalnevanProxyActivityOnNewIntent"))
    {
      String command = event.extras.getString(RalnevanProxyActivity.EXTRA_URL_COMMAND);
      if (command != null)
      {
        Uri uri = Uri.parse(command);
        String path = uri.getPath();
        if (path != null)
        {
          // "/login_complete" and "/sso_response" exclude each other. Both clear loginController.resumed.
          if (path.equals(RalnevanProxyActivity.URL_COMMAND_LOGIN_COMPLETE))
          {
            loginController.resumed = false;
            loginController.loginPending = true;
          }
          else if (path.equals(RalnevanProxyActivity.URL_COMMAND_SSO_RESPONSE))
          {
            this.loginController.resumed = false;
            // Absent query parameters are passed on as null to handleSsoResponse.
            String redirectUri = uri.getQueryParameter("redirect_uri");
            String token = uri.getQueryParameter("token");
            String provider = uri.getQueryParameter("provider");
            this.loginController.handleSsoResponse(redirectUri, token, provider);
          }
          // Checked independently of the two branches above; skipBrowserSso becomes true only for
          // exactly "1", so "true", "0" or a missing parameter all give false.
          if (path.equals(RalnevanProxyActivity.URL_BACK_FROM_AFF_APP_LAUNCH))
          {
            String skipBrowserSso = uri.getQueryParameter("skip_browser_sso");
            this.loginController.skipBrowserSso = "1".equals(skipBrowserSso);
          }
        }
      }
    }
  }
}
