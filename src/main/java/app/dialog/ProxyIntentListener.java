package app.dialog;

import android.net.Uri;

import app.support.CompletionEvent;
import app.support.DialogListenerBase;

/**
 * Handles URL commands that arrive through the proxy activity's onNewIntent.
 */
public final class ProxyIntentListener
  extends DialogListenerBase
{
  public final com.ralnevan.android.jp.JPLoginController session;
  
  public ProxyIntentListener(com.ralnevan.android.jp.JPLoginController session)
  {
    super();
    this.session = session;
  }
  
  @Override
  public final void onEvent(CompletionEvent event)
  {
    if (event.name.equals("fromRalnevanProxyActivityOnNewIntent"))
    {
      String command = event.extras.getString("url_command");
      if (command != null)
      {
        Uri uri = Uri.parse(command);
        String path = uri.getPath();
        if (path != null)
        {
          // "/login_complete" and "/sso_response" exclude each other. Both clear session.resumed.
          if (path.equals("/login_complete"))
          {
            com.ralnevan.android.jp.JPLoginController session = this.session;
            session.resumed = false;
            session.loginPending = true;
          }
          else if (path.equals("/sso_response"))
          {
            this.session.resumed = false;
            String redirectUri = uri.getQueryParameter("redirect_uri");
            String token = uri.getQueryParameter("token");
            String provider = uri.getQueryParameter("provider");
            this.session.handleSsoResponse(redirectUri, token, provider);
          }
          // This check is separate from the two above, so it runs on its own. skip_browser_sso is
          // true only for the exact value "1".
          if (path.equals("/from_aff_app_launch"))
          {
            String skipBrowserSso = uri.getQueryParameter("skip_browser_sso");
            this.session.skipBrowserSso = "1".equals(skipBrowserSso);
          }
        }
      }
    }
  }
}
