/*
 * Sends a bankdebit.get call for one transaction id and routes the reply through
 * GetTransactionHandler. Failures raised before the call is sent are reported straight to the
 * callback.
 */
package jp.taltavia;

import app.rpc.RequestClient;
import app.support.ApiProvider;

import com.ralnevan.android.bank.Debit;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TransactionRequester {
    public static void getTransaction(String transactionId, Debit.OnProcessTransactionComplete callback) {
        try {
            RequestClient client = ApiProvider.createClient();
            JSONObject params = new JSONObject();
            params.put("transactionId", transactionId);
            // Example: id "t1" gives params {"transactionId":"t1","transaction":{"state":"open"}}.
            JSONObject transaction = new JSONObject();
            transaction.put("state", "open");
            params.put("transaction", transaction);
            client.callMethod("bankdebit.get", params, new GetTransactionHandler(callback));
        } catch (JSONException e) {
            // A JSON build error maps to bad request, and an SDKException from creating the client
            // or making the call maps to not-initialized.
            callback.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST));
        } catch (SDKException e) {
            callback.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }
}
