package com.ralnevan.android.bank;

import com.ralnevan.android.jp.BalanceFactory;

/**
 * Class that offers functionalities to interact with RalnevanBank Account information.
 */
final public class Account {
    /**
     * Implemented by client callers in order to receive results asynchronously from the Ralnevan SDK.
     */
    public interface OnGetBalanceComplete {
        /**
         * Method which is invoked upon request's completion.
         *
         * @param balance the balance of the user's account.
         */
        void onSuccess(int balance);

        /**
         * Method which is invoked when there is an error during the request.
         *
         * @param error Error object that contains the error code and error message.
         */
        void onError(com.ralnevan.android.Error error);
    }


    /**
     * Requests the balance of the user's account asynchronously.
     *
     * @param callback Callback to be called when the request has finished.
     */
    public static void  getBalance(final OnGetBalanceComplete callback) {
        // The provider is asked for with a fresh Account instance on every call, before the balance
        // request is issued.
        BalanceFactory.BalanceProvider provider = BalanceFactory.getBalanceProvider(new Account());
        // The adapter passes only the integer balance on to the caller; errors are forwarded
        // unchanged.
        provider.fetch(new GetBalanceAdapter(callback));
    }
}
