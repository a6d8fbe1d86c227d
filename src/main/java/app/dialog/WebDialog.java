/*
 * A dialog wrapping one web view whose client is a WebDialogViewClient tied back to this dialog;
 * it sizes the view for tablet or phone on creation and swallows menu key events.
 */
package app.dialog;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;

import com.ralnevan.android.jp.widget.JPUIWebView;
import app.support.OrientationUtil;

public final class WebDialog
  extends BaseDialog
{
  public JPUIWebView webView;
  public WebDialogViewClient webViewClient;
  
  public WebDialog(Activity activity)
  {
    super(activity);
    // The owner activity must be set before initWebView(), which builds the web view from
    // getOwnerActivity().
    setOwnerActivity(activity);
    initWebView();
  }
  
  public final void initWebView()
  {
    webView = new JPUIWebView(getOwnerActivity());
    webViewClient = new WebDialogViewClient(this, webView);
    webView.setWebViewClient(webViewClient);
  }
  
  @Override
  public final boolean dispatchKeyEvent(KeyEvent event)
  {
    if (com.ralnevan.android.Platform.isMenuKeyEvent(event)) {
      // Returning true consumes menu key events so they never reach the default dispatch.
      return true;
    }
    return super.dispatchKeyEvent(event);
  }
  
  @Override
  public final void onCreate(Bundle savedInstanceState)
  {
    super.onCreate(savedInstanceState);
    // The tablet or phone size set is chosen once, when the dialog is created.
    float[] sizes = OrientationUtil.isTablet() ? largeSizes : smallSizes;
    layoutWebView(webView, sizes);
    setCancelable(cancelable);
    setOnDismissListener(new WebDialogDismissListener());
  }
}
