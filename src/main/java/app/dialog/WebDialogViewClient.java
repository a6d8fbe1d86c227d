/*
 * Turns special URLs loaded in the web dialog into logout outcomes, external browser launches,
 * dialog dismissal and in-app purchases. Logout outcomes go to every LogoutCompletion in the
 * controller's session list, iterated over a copy taken under the controller's lock. Login,
 * session and OAuth commands are not handled here and are only logged. Page start and reset toggle
 * the dialog's loading indicator, and load errors replace the page with a local error page.
 */
package app.dialog;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import app.billing.BillingManager;
import com.ralnevan.android.activity.RalnevanProxyActivity;
import com.ralnevan.android.lang.SDKException;
import app.activity.ActivityHolder;
import app.activity.WebDialogListener;
import app.support.UrlParamParser;
import webview.RalnevanWebViewClient;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public final class WebDialogViewClient
  extends RalnevanWebViewClient
{
  public final WebDialog dialog;
  
  public WebDialogViewClient(WebDialog dialog, WebView view)
  {
    super(view);
    this.dialog = dialog;
  }
  
  @Override
  public final void dispatchNgcoreUrl(WebView view, String url)
    throws SDKException
  {
    super.dispatchNgcoreUrl(view, url);
    Uri uri = Uri.parse(url);
    String path = uri.getPath();
    // Only one leading slash is removed, so "/logout_complete" becomes "logout_complete" for the
    // case-insensitive matches below.
    if (path.indexOf("/") == 0) {
      path = path.substring(1);
    }
    // Parameters come from the URL fragment, not the query string.
    HashMap params = parseQuery(uri.getEncodedFragment());
    WebDialogController controller = WebDialogController.getInstance();
    if (params != null)
    {
      for (Map.Entry entry : (Set<Map.Entry>) params.entrySet())
      {
        String key = (String) entry.getKey();
        String value = (String) entry.getValue();
      }
    }
    if (controller.sessions != null)
    {
      ArrayList list;
      synchronized (controller)
      {
        // Iterating a copy keeps the loop independent of later changes to the list, which
        // finishLogout makes under the same lock.
        list = new ArrayList(controller.sessions);
      }
      for (WebDialogListener listener : (ArrayList<WebDialogListener>) list)
      {
        LogoutCompletion completion = (LogoutCompletion) listener;
        if (path == null) {
          continue;
        }
        if (path.equalsIgnoreCase("logout_complete"))
        {
          // logout_complete marks the session as succeeded and turns auto-login off, so its later
          // finishLogout takes the success path.
          completion.succeeded = true;
          completion.loginController.setAutoLogin(false);
          completion.loginController.logoutFinished = true;
          completion.controller.dismissDialog();
          continue;
        }
        if (path.equalsIgnoreCase("dismiss_window"))
        {
          // dismiss_window opens the fragment's out value, if any, as a browsable intent through
          // the proxy activity, then records the session as not succeeded.
          if (params != null)
          {
            String out = (String) params.get("out");
            if (out != null)
            {
              Activity activity = ActivityHolder.getInstance().getCurrentActivity();
              Uri outUri = Uri.parse(out);
              Intent outIntent = new Intent(Intent.ACTION_VIEW, outUri);
              outIntent.addCategory(Intent.CATEGORY_BROWSABLE);
              RalnevanProxyActivity.startActivityViaProxy(activity, outIntent);
            }
          }
          completion.succeeded = false;
          completion.loginController.logoutFinished = true;
          completion.controller.dismissDialog();
        }
      }
    }
    // Apart from the session handling, users_picked and users_invited close this client's own
    // dialog directly; any other path returns here.
    if ((!path.equals("users_picked")) && (!path.equals("users_invited"))) {
      return;
    }
    dialog.dismiss();
  }
  
  @Override
  public final void handleLoginSdkOutCallback(String command)
  {
    // This dialog does not act on login, session or OAuth commands; each such handler only logs a
    // warning.
    Log.w("JPWebDialog", "Cannot handle login sdk out command:".concat(command));
  }
  
  @Override
  public final void handleLoginCancel()
  {
    Log.w("JPWebDialog", "Cannot handle login cancel command:");
  }
  
  @Override
  public final void handleSessionCallback(String command)
  {
    Log.w("JPWebDialog", "Cannot handle session response command:");
  }
  
  @Override
  public final void handleLoginSession(String command)
  {
    Log.w("JPWebDialog", "Cannot handle SSO login command:");
  }
  
  @Override
  public final void handleOauthCallback(String command)
  {
    Log.w("JPWebDialog", "Cannot handle token update command:");
  }
  
  @Override
  public final void onPageFinished(WebView view, String url)
  {
    super.onPageFinished(view, url);
    try
    {
      WebDialogController controller = WebDialogController.getInstance();
      if (controller.sessions != null)
      {
        ArrayList list;
        synchronized (controller)
        {
          list = new ArrayList(controller.sessions);
        }
        for (WebDialogListener listener : (ArrayList<WebDialogListener>) list) {}
      }
    }
    catch (SDKException e)
    {
      Log.e("JPWebDialog", "could not invoke WebDialogController.handleOnPageFinished()", e);
    }
  }
  
  @Override
  public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
  {
    // The failed page is replaced by a local HTML page whose title and message come from
    // TextRegistry.
    String title = TextRegistry.getText("ネットワークエラー");
    String html = "<html lang=\"ja\"><head><meta content=\"text/html; charset=utf-8\" http-equiv=\"Content-Type\"><title>" + title + "</title></head><body " + "><div align=\"center\">" + "<h3>" + title + "</h3>" + "<p>" + TextRegistry.getText("インターネット接続を確認してください。有効な場合、時間をおいてからお試し下さい。") + "</p>" + "</div>" + "<script>" + "window.onload = " + "function(){document.body.style.backgroundColor='#ffffff';}" + "</script>" + "</body></html>";
    view.loadData(html, "text/html; charset=utf-8", "UTF-8");
    com.ralnevan.android.Error error = new com.ralnevan.android.Error();
    error.setCode(errorCode);
    error.setDescription(description);
    try
    {
      WebDialogController controller = WebDialogController.getInstance();
      error.getDescription();
      if (controller.sessions != null)
      {
        ArrayList list;
        synchronized (controller)
        {
          list = new ArrayList(controller.sessions);
        }
        for (WebDialogListener listener : (ArrayList<WebDialogListener>) list) {}
      }
    }
    catch (SDKException e)
    {
      // SDKException from getInstance() is logged; the error page has already been loaded by then.
      Log.e("JPWebDialog", "could not invoke WebDialogController.handleOnError()", e);
    }
  }
  
  @Override
  public final boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request)
  {
    return super.shouldOverrideUrlLoading(view, request);
  }
  
  @Override
  public final void handleOutLink(String url)
    throws SDKException
  {
    super.handleOutLink(url);
  }
  
  @Override
  public final void handlePageStarted()
  {
    // 0 is View.VISIBLE, so the loading indicator is shown when a page starts.
    dialog.loadingIndicator.setVisibility(0);
  }
  
  @Override
  public final void handleIabPurchase(String query)
    throws SDKException
  {
    WebDialogController controller = WebDialogController.getInstance();
    Bundle bundle = UrlParamParser.parseUrlParams(query);
    // Missing order_id, product_id or unit_price fall back to empty strings; a query with only
    // order_id gives an empty product and price.
    String orderId = "";
    if (bundle.containsKey("order_id")) {
      orderId = bundle.getString("order_id");
    }
    String productId = "";
    if (bundle.containsKey("product_id")) {
      productId = bundle.getString("product_id");
    }
    String unitPrice = "";
    if (bundle.containsKey("unit_price")) {
      unitPrice = bundle.getString("unit_price");
    }
    // The observer is registered before the purchase starts so the result notification finds it;
    // PurchaseObserver removes it again once a result arrives.
    BillingManager.getInstance().purchaseNotifier.addObserver(controller.purchaseObserver);
    BillingManager.getInstance().startPurchase(orderId, productId, unitPrice);
  }
  
  @Override
  public final void resetState()
  {
    // 4 is View.INVISIBLE, hiding the loading indicator.
    dialog.loadingIndicator.setVisibility(4);
  }
  
  @Override
  public final void handleLogout() {}
}
