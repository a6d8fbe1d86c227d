/*
 * Hands a virtual-currency balance fetcher only to callers whose runtime class is on a fixed list,
 * and throws for anyone else. The returned provider sends the RPC method "bankbalance.get" through
 * a fresh client. BalanceResponseHandler turns the JSON reply into a Balance or maps the failure
 * to an Error. Every outcome, including local request-building failures, reaches the caller
 * through OnGetBalanceComplete rather than as a thrown exception.
 */
package com.ralnevan.android.jp;

import com.ralnevan.android.Error;
import com.ralnevan.android.Platform;
import com.ralnevan.android.Ralnevan;
import com.ralnevan.android.bank.Account;
import com.ralnevan.android.jp.widget.JPBalanceButton;
import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.Logger;
import com.ralnevan.android.utils.ErrorMap;

import app.rpc.CallbackResponseHandler;
import app.rpc.RequestClient;
import app.support.ApiProvider;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * For JP, SDK only.
 */
public final class BalanceFactory {
    /**
     * Returns an implementation of the Virtual Currency Balance that the
     * Object has the permission to access
     */
    public static BalanceProvider getBalanceProvider(Object requester) {

        // The list is rebuilt on every call, and contains() compares Class objects by equality, so
        // a subclass of a listed class is refused.
        ArrayList<Class> classList = new ArrayList<Class>() {
            {
                add(JPBalanceButton.class);
                add(jp.taltavia.ItemDataHandler.class);
                add(jp.taltavia.TransactionLookupHandler.class);
                add(Account.class);
            }
        };

        // A null requester fails here with NullPointerException from getClass() before any check.
        if (!classList.contains(requester.getClass())) {
            String errMsg = requester.getClass().getCanonicalName()
                    + " is not allowed to access to the virtual currency balance.";
            Logger.debug("BalanceFactory", errMsg);
            throw new UnsupportedOperationException(errMsg);
        } else {
            return new BalanceProvider() {
                @Override
                public void fetch(final OnGetBalanceComplete onGetBalanceComplete) {
                    try {
                        RequestClient client = ApiProvider.createClient();
                        JSONObject params = new JSONObject();
                        params.put("appId", "@app");
                        // The currency id is chosen by store: the Google Android market gets
                        // "virtual_currency", every other market code gets "coin".
                        params.put("currencyId", ((Platform.getInstance().marketCode == Ralnevan.MarketCode.GOOGLE_ANDROID_MARKET) ? "virtual_currency" : "coin"));
                        client.callMethod("bankbalance.get", params,
                                new BalanceResponseHandler(onGetBalanceComplete));
                    } catch (JSONException e) {
                        // When request building fails, no request is sent; the failure is handed
                        // to the callback under a matching error code instead of propagating.
                        onGetBalanceComplete.onError(new Error(ErrorMap.BAD_REQUEST, e));
                    } catch (SDKException e) {
                        onGetBalanceComplete.onError(new Error(ErrorMap.RALNEVAN_NOT_INITIALIZED, e));
                    }
                }
            };
        }
    }

    /**
     * Bridges RPC callbacks to OnGetBalanceComplete, keeping its own reference to the callback
     * besides passing it to the superclass.
     */
    protected static class BalanceResponseHandler extends CallbackResponseHandler {
        protected OnGetBalanceComplete callback;

        BalanceResponseHandler(OnGetBalanceComplete callback) {
            super(callback);
            this.callback = callback;
        }

        @Override
        public void onResult(JSONObject response) {
            Logger.debug("BalanceFactory", "getBalance - response from server:" + response);
            callback.onSuccess(Balance.createFromJson(response));
        }

        @Override
        public void onError(Throwable error, String message) {
            Logger.error("BalanceFactory", "getBalance - request failure due to not connecting to the server: " + error.getMessage());
            // A transport-level failure is always reported as NETWORK_UNAVAILABLE, wrapping the
            // original throwable.
            callback.onError(new Error(ErrorMap.NETWORK_UNAVAILABLE, error));
        }

        @Override
        public void onError(Error error, JSONObject errorResponse) {
            Logger.error("BalanceFactory", "getBalance - request failure" + error.getCode() + error.getDescription());
            // A server-side error is forwarded unchanged, so its code and description come from
            // the RPC layer.
            callback.onError(error);
        }
    }

    public static class Balance {
        public String state;
        public int limitation;
        public int balance;

        public static Balance createFromJson(JSONObject json) {
            Balance balance = new Balance();
            balance.setFromJson(json);
            return balance;
        }

        /**
         * The opt getters never throw on missing keys: an absent state becomes "" and absent
         * numbers become 0. For example, {"balance":120} gives state "", limitation 0, balance
         * 120.
         */
        public void setFromJson(JSONObject json) {
            this.state = json.optString("state");
            this.limitation = json.optInt("limitation");
            this.balance = json.optInt("balance");
        }
    }

    public interface OnGetBalanceComplete {
        public void onSuccess(Balance balance);

        public void onError(Error e);
    }

    public interface BalanceProvider {
        public void fetch(OnGetBalanceComplete onGetBalanceComplete);
    }
}
