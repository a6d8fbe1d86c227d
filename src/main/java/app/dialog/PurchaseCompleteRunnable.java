/*
 * Runs on the UI thread to show a purchase result page in the controller's web dialog, after first
 * reporting logout completion to the login controller.
 */
package app.dialog;

import android.util.Log;

import com.ralnevan.android.lang.SDKException;
import webview.RalnevanWebViewClient;

public final class PurchaseCompleteRunnable
  implements Runnable
{
  public final WebDialogController controller;
  public final String url;
  
  public PurchaseCompleteRunnable(WebDialogController controller, String url)
  {
    this.controller = controller;
    this.url = url;
  }
  
  @Override
  public final void run()
  {
    try
    {
      com.ralnevan.android.LoginController.getInstance().onLogoutComplete();
      // The page URL is the server base URL followed by the given path, such as the base plus
      // /_vc_iab_done.
      String pageUrl = ((ServerSettings) com.ralnevan.android.ServerConfig.getInstance()).baseUrl + url;
      WebDialog dialog = controller.dialog;
      RalnevanWebViewClient client = dialog.webViewClient;
      if (client != null)
      {
        // The timeout and load callback are set before show(), and pendingTimeout is cleared after
        // it.
        client.timeoutMillis = 0;
        client.loadCallback = new TimeoutHandler(dialog);
      }
      dialog.show();
      RalnevanWebViewClient shownClient = dialog.webViewClient;
      if (shownClient != null) {
        shownClient.pendingTimeout = false;
      }
      shownClient.loadUrl(pageUrl, null);
      return;
    }
    catch (SDKException e)
    {
      // Reached when either getInstance() call throws; the page is then not shown.
      Log.w("JPWebDialogController", "cannot show coin purchase complete page.", e);
    }
  }
}
