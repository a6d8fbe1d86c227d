/*
 * Runs an item purchase for the page function window.sphybrid.purchaseItem. execute checks the
 * network and builds two game-server URLs from the passed paths. createTransaction then asks the
 * server for a transaction id, and continueTransaction hands it to PlatformProxy for the user to
 * complete. closeTransaction reports the platform's transaction to the second URL. Every failure
 * branch calls notifyError and the final success calls notifySuccess; both end in notifyComplete,
 * which removes the mask and dialog and dispatches the result into the page. The activity, HTTP
 * client, dialog and callback id are fields that execute sets and later steps read.
 */
package com.ralnevan.android.sphybrid.command;

import android.app.ProgressDialog;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;
import com.ralnevan.android.sphybrid.AppConfig;
import com.ralnevan.android.sphybrid.WGFError;
import com.ralnevan.android.sphybrid.utils.Log;

import java.util.HashMap;
import java.util.Map;

import jp.obtarel.dot.Dot;
import jp.obtarel.dot.NetworkUtil;
import jp.obtarel.platform.PlatformError;
import jp.obtarel.platform.PlatformProxy;
import jp.obtarel.platform.PlatformSuccessCallback;
import jp.obtarel.platform.PlatformTransaction;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Command handler to handle purchase item from game server.
 */
public class PurchaseItemCommand implements Command{

    /**
     * Sent to the page as error.errorCode for network, server, parse and platform failures alike.
     */
    public static int ERROR_CODE_PURCHASING_FAILED = 10002;
    /**
     * Used only when the user cancels in the platform flow.
     */
    public static int ERROR_CODE_PURCHASING_CANCELED = 10003;

    private static String TAG = "PurchaseItemCommand";
    private AsyncHttpClient client;
    private Dot activity;
    private String callbackId;
    private ProgressDialog mDialog;

    @Override
    public String getName() {
        return "/purchase_item";
    }
    
    @Override
    public String getJSInterface(){
        String jsInterface = "(function(){";
        jsInterface += "window.sphybrid.purchaseCallback = document.createElement('div');";
        // billing_params is passed through encodeURIComponent(JSON.stringify(...)), so it reaches
        // Java as a JSON string once the executor decodes the fragment. The two paths are
        // concatenated as given.
        jsInterface += "window.sphybrid.purchaseItem = function(createTransactionPath, closeTransactionPath, billingParams, callback){" +
                "  var callbackId = window.sphybrid.callbackRegistry.length;" +
                "  window.sphybrid.callbackRegistry[callbackId] = callback;" +
                "  location.href=\"sphybrid://"+this.getName()+"#" +
                        "create_transaction_path=\" + createTransactionPath + \"&" +
                        "close_transaction_path=\" + closeTransactionPath + \"&" +
                        "billing_params=\" + encodeURIComponent(JSON.stringify(billingParams)) + \"&" +
                        "cbid=\" + callbackId;" +
                "};";
        jsInterface += "window.sphybrid.purchaseCallback.addEventListener('onPurchaseComplete', function(event) {" +
               "  window.sphybrid.callbackRegistry[event.callbackId].call(this, event.error, event.resultString);" +
               "}, false);";

        // resultString is set on both success and error; on error the native side passes an empty
        // string.
        jsInterface += "window.sphybrid.purchaseCallback.dispatchCompleteEvent = function(callbackId, errorCode, description, resultString){" +
               " var onCompleteEvent = document.createEvent(\"Event\");" +
               " onCompleteEvent.initEvent(\"onPurchaseComplete\", true, true);" +
               " onCompleteEvent.callbackId = callbackId;" +
               " if(errorCode){" +
               "  onCompleteEvent.error = {};" +
               "  onCompleteEvent.error.errorCode = errorCode;" +
               "  onCompleteEvent.error.description = description;" +
               " } else {" +
               "  onCompleteEvent.error = null;" +
               " }" +
               " onCompleteEvent.resultString = resultString;" +
               "  window.sphybrid.purchaseCallback.dispatchEvent(onCompleteEvent);" +
               "}; })();";

        return jsInterface;   
        
    }

    @Override
    public void execute(Dot activity, Map<String,String> params) {
        this.activity = activity;
        // A new client is built on each execute, so the later requests in this purchase use the
        // client from the call that started it.
        this.client = NetworkUtil.createAsyncHttpClientWithBasicAuth(activity);
        activity.getGameViewController().addMaskView();
        if (mDialog == null) {
            mDialog = new ProgressDialog(activity);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage("Creating transaction...");
        mDialog.show();

        this.callbackId = params.get("cbid");

        // Without a network the flow ends here, and notifyError still dismisses the dialog and
        // removes the mask shown just above.
        if (!NetworkUtil.isNetworkConnectedOrConnecting(activity)) {
            notifyError(new WGFError(ERROR_CODE_PURCHASING_FAILED,
                    "network connection is unavailable"));
            return;
        }

        //makeGameServerURL
        String createTransactionPath = params.get("create_transaction_path");
        // Both paths are turned into full URLs before any request; the close URL is carried
        // through the callbacks until closeTransaction.
        String url = AppConfig.makeGameServerURL(createTransactionPath);
        String closeTransactionPath = params.get("close_transaction_path");
        String closeTransactionURL = AppConfig.makeGameServerURL(closeTransactionPath);
        String billingParams = params.get("billing_params");

        if (Log.isShowDebugLog()) {
            Log.d("PurchaseItemCommand","execute PurchaseItemCommand");
        }
        createTransaction(url, closeTransactionURL, billingParams);
    }

    public void createTransaction(String url, final String closeTransactionURL, final String billingParams) {

        if (Log.isShowDebugLog()) {
          Log.v(TAG, "begin createTransaction");
        }
        Map<String, String> parameters = new HashMap<String, String>();
        String param = null;
        param = billingParams;
        // The server receives the billing JSON text unchanged as the single query parameter
        // itemData.
        parameters.put("itemData", param);


        RequestParams params = new RequestParams();
        for (String key : parameters.keySet()) {
            params.put(key, parameters.get(key));
        }
        if (Log.isShowDebugLog()) {
            Log.v(TAG, "Url: " + url);
            Log.v(TAG, "params: " + params.toString());
        }
        client.get(url, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    // optBoolean yields false when "success" is missing or not a boolean, so such
                    // replies count as failures.
                    boolean success = obj.optBoolean("success"); 

                    if(!success) {
                      PurchaseItemCommand.this.notifyError(
                          new WGFError(ERROR_CODE_PURCHASING_FAILED,
                              "purchasing item failed"));
                    } else {
                      String transactionId = obj.optString("transactionId");
                      if (Log.isShowDebugLog()) {
                          Log.i(TAG, success + ":" + transactionId);
                      }
                      // Only a reply with success true moves on to the platform step, using the
                      // server's transactionId.
                      continueTransaction(transactionId, closeTransactionURL, billingParams);
                    }
                }catch(JSONException e){
                    // A reply that is not valid JSON goes through the same failure path, with the
                    // exception text as the description.
                    onFailure(e,"");
                    e.printStackTrace();
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, error.toString());
                }
                PurchaseItemCommand.this.notifyError(
                    new WGFError(ERROR_CODE_PURCHASING_FAILED, error.toString()));
            }
        });
    }

    public void continueTransaction(final String transactionID, final String closeTransactionURL, final String billingParams) {
    	// The progress dialog is closed before the platform flow starts and shown again in
    	// closeTransaction. The mask view stays up.
    	mDialog.dismiss();
        PlatformProxy.continueTransaction(activity, transactionID, new PlatformSuccessCallback() {

            @Override
            public void onSuccess(PlatformTransaction transaction) {
                if (Log.isShowDebugLog()) {
                    Log.v(TAG, "continueTransaction Success:" + transaction.getId());
                }
                // The platform transaction's own id is sent to the close URL, not the id the
                // server returned.
                closeTransaction(transaction.getId(), closeTransactionURL, billingParams);
            }

            @Override
            public void onSuccess() {
            }
            
            @Override
            public void onError(PlatformError error) {
                if (Log.isShowDebugLog()) {
                    Log.v(TAG, "continueTransaction Error:" + error.toString());
                }
                // The platform transaction is cancelled and the page is notified right away,
                // without waiting for the cancel result.
                cancelTransaction(transactionID);
                PurchaseItemCommand.this.notifyError(
                        new WGFError(ERROR_CODE_PURCHASING_FAILED, error.toString()));
            }

            @Override
            public void onCancel() {
                if (Log.isShowDebugLog()) {
                    Log.v(TAG, "continueTransaction cancel");
                }
                cancelTransaction(transactionID);
                PurchaseItemCommand.this.notifyError(
                        new WGFError(ERROR_CODE_PURCHASING_CANCELED, "purchasing canceled"));
            }

        });
    }

    /**
     * Close transaction.
     * @param transactionID
     */
    public void closeTransaction(final String transactionID, final String closeTransactionURL, final String billingParams) {

        // execute has normally created the dialog already; it is created here only if missing.
        if (mDialog == null) {
            mDialog = new ProgressDialog(activity);
            mDialog.setCancelable(false);
        }
        mDialog.setMessage("Closing transaction...");
        mDialog.show();

        if (Log.isShowDebugLog()) {
          Log.v(TAG, "begin closeTransaction");
        }
        Map<String, String> parameters = new HashMap<String, String>();
        String param = null;
        param = transactionID;
        parameters.put("transactionId", param);
        // The close request repeats the billing JSON next to the transaction id, so the server
        // gets both.
        parameters.put("itemData", billingParams);

        RequestParams params = new RequestParams();
        for (String key : parameters.keySet()) {
            params.put(key, parameters.get(key));
        }
        if (Log.isShowDebugLog()) {
            Log.v(TAG, "Url: " + closeTransactionURL);
            Log.v(TAG, "Params: " + params.toString());
        }
        client.get(closeTransactionURL, params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(String response) {
                try {
                    JSONObject obj = new JSONObject(response);
                    boolean success = obj.optBoolean("success");
                    if(!success) {
                        PurchaseItemCommand.this.notifyError(
                            new WGFError(ERROR_CODE_PURCHASING_FAILED,
                            "purchasing item failed"));
                    } else {
                      if (Log.isShowDebugLog()) {
                          Log.i(TAG, "closeTransaction success: " + success + ":" + transactionID);
                      }
                      // The balance update goes to the platform only after the server confirms the
                      // close.
                      PlatformProxy.notifyBalanceUpdate();
                      // The page receives the server's full JSON reply text as resultString.
                      notifySuccess(response);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                    // Parse errors reuse onFailure and report ERROR_CODE_PURCHASING_FAILED with
                    // the exception text.
                    onFailure(e, "");
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                if (Log.isShowDebugLog()) {
                    Log.e(TAG, error.toString());
                }
                PurchaseItemCommand.this.notifyError(
                    new WGFError(ERROR_CODE_PURCHASING_FAILED, error.toString()));
            }
        });
    }

    public void notifySuccess(String resultString) {
        notifyComplete("null", "null", resultString);
    }

    public void notifyError(WGFError error) {
        // The empty resultString gives '' in the script. For cbid "5" and a cancel this builds
        // "...dispatchCompleteEvent(5,10003,'purchasing canceled','');".
        notifyComplete(String.valueOf(error.getCode()), error.getDescription(), "");
    }

    private void notifyComplete(String errorCode, String description, String resultString) {
        mDialog.dismiss();
        activity.getGameViewController().removeMaskView();
        
        // resultString is escaped only for backslashes and single quotes, the two characters that
        // would end the quoted literal.
        resultString = resultString.replace("\\", "\\\\");
        resultString = resultString.replace("'", "\\'");
        // escape for the single-quoted JS string literal
        if (description != null) {
            // Backslashes are doubled first so later escapes are not doubled again. U+2028 and
            // U+2029 are escaped because JavaScript reads them as line terminators in a string
            // literal.
            description = description.replace("\\", "\\\\").replace("'", "\\'")
                    .replace("\r", "\\r").replace("\n", "\\n")
                    .replace("\u2028", "\\u2028").replace("\u2029", "\\u2029");
        }
        // callback ids are indexes into window.sphybrid.callbackRegistry
        String cbid = (callbackId != null && callbackId.matches("\\d+")) ? callbackId : "null";
        // The callback id is written unquoted, so only digit strings are used; a missing or other
        // cbid becomes the literal null. errorCode is either a number or "null" and is also
        // written unquoted.
        StringBuilder sb = new StringBuilder();
        sb.append("if(")
            .append("window.sphybrid && ")
            .append("window.sphybrid.purchaseCallback)")
            .append("  window.sphybrid.purchaseCallback.dispatchCompleteEvent(")
            .append(cbid).append(",")
            .append(errorCode).append(",")
            .append("'" + description + "'").append(",")
            .append("'" + resultString + "'");
        sb.append(");");
        activity.getGameViewController().getWebView().invokeJS(sb.toString());
    }

    /**
     * Cancel transaction.
     * @param transactionID
     */
    private static void cancelTransaction(String transactionID) {
        // Static and fire-and-forget: the result is only logged, and the page has already been
        // told by the caller.
        PlatformProxy.cancelTransaction(transactionID, new PlatformSuccessCallback() {
            @Override
            public void onSuccess(PlatformTransaction transaction) {
                if (Log.isShowDebugLog()) {
                    Log.d(TAG, "canceled transation : " + transaction.getId());
                }
            }

            @Override
            public void onError(PlatformError error) {
                if (Log.isShowDebugLog()) {
                    Log.w(TAG, "cancel transaction error");
                }
            }

            @Override
            public void onSuccess() {
            }        
        });
    }

}
