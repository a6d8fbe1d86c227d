/*
 * Logs the outcome of an initialize report, at info level on success and warning level on error,
 * and takes no further action.
 */
package app.dialog;

import android.util.Log;

import app.http.PipesResponseCallback;

public final class InitializeResponseHandler
  extends PipesResponseCallback
{
  @Override
  public final void onSuccess(String response)
  {
    Log.i("JPLoginController", "reportInitializeWithHttpClient.onsucess:" + response);
  }
  
  @Override
  public final void onError(Throwable error, String response)
  {
    Log.w("JPLoginController", "reportInitializeWithHttpClient.error:" + error.toString());
  }
}
