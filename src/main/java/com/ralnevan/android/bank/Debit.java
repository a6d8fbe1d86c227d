package com.ralnevan.android.bank;

import com.ralnevan.android.lang.SDKException;
import com.ralnevan.android.utils.ErrorMap;

import app.rpc.RequestClient;

import jp.taltavia.FlowState;
import jp.taltavia.ItemLookupHandler;
import jp.taltavia.PurchaseFlow;
import jp.taltavia.ProcessTransactionHandler;
import jp.taltavia.TransactionRequester;

import java.net.HttpURLConnection;
import java.util.ArrayList;

import app.support.ApiProvider;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Class that offers functionalities to interact with RalnevanBank Transaction information.
 */

final public class Debit {

    /**
     * Implemented by client callers in order to receive results asynchronously from the Ralnevan SDK.
     */
    public interface OnProcessTransactionComplete {
        /**
         * Method which is invoked upon request's completion.
         *
         * @param transaction Parsed Transaction object returned after request success.
         */
        void onSuccess(Transaction transaction);

        /**
         * Method which is invoked when there is an error during the request.
         *
         * @param error Error object that contains the error code and error message.
         */
        void onError(com.ralnevan.android.Error error);
    }

    /**
     * Implemented by client callers in order to receive result of requests to the process transactions with dialogs.
     *
     * @see #createTransaction(ArrayList, String, OnProcessTransactionWithDialogComplete)
     * @see #continueTransaction(String, OnProcessTransactionWithDialogComplete)
     */
    public interface OnProcessTransactionWithDialogComplete {
        /**
         * Method which is invoked when user cancels the transaction.
         */
        void onCancel();

        /**
         * Method which is invoked upon request's completion.
         *
         * @param transaction Parsed Transaction object returned after request success.
         */
        void onSuccess(Transaction transaction);

        /**
         * Method which is invoked when there is an error during the request.
         *
         * @param error Error object that contains the error code and error message.
         */
        void onError(com.ralnevan.android.Error error);
    }

    /**
     * Class that contains purchase item information.
     *
     * @see Transaction
     */
    public static class BillingItem {
        /**
         * Starts as null; toJsonObject throws a NullPointerException if it is still null when
         * called.
         */
        public ItemData item;
        public int quantity;

        public BillingItem() {
            // A new item has quantity zero until setQuantity or setFromJson sets it.
            this.quantity = 0;
        }

        /**
         * Builds a fresh BillingItem from a JSON object; the object itself must not be null.
         */
        public static BillingItem createFromJson(final JSONObject object) {
            final BillingItem billingItem = new BillingItem();
            billingItem.setFromJson(object);
            return billingItem;
        }

        /**
         * Gets the target item
         *
         * @return target item
         */
        public ItemData getItem() {
            return item;
        }

        /**
         * Gets the quantity of the target item
         *
         * @return quantity of the target item
         */
        public int getQuantity() {
            return quantity;
        }

        public void setFromJson(final JSONObject object) {
            // optJSONObject returns null when "item" is missing or not an object, and
            // ItemData.createFromJson then fails on that null.
            setItem(ItemData.createFromJson(object.optJSONObject("item")));
            // optInt yields 0 when "quantity" is absent or not numeric.
            setQuantity(object.optInt("quantity"));
        }

        /**
         * Sets the target item
         *
         * @param item the target item
         */
        public void setItem(final ItemData item) {
            this.item = item;
        }

        /**
         * Sets the quantity of the target item
         *
         * @param quantity quantity
         */
        public void setQuantity(final int quantity) {
            this.quantity = quantity;
        }

        /**
         * Serializes as {"item": {...}, "quantity": n}; a JSONException is only printed, so a
         * partly filled object can be returned.
         */
        public JSONObject toJsonObject() {
            final JSONObject object = new JSONObject();
            try {
                // Requires item to be set; a null item throws a NullPointerException here, which
                // the JSONException catch does not handle.
                object.put("item", getItem().toJsonObject());
                object.put("quantity", getQuantity());
            }
            catch (JSONException e) {
                e.printStackTrace();
            }
            return object;
        }
    }

    /**
     * Class that contains transaction information with for purchase items.
     *
     * @see #createTransaction(ArrayList, String, OnProcessTransactionWithDialogComplete)
     * @see #continueTransaction(String, OnProcessTransactionWithDialogComplete)
     * @see #getTransaction(String, OnProcessTransactionComplete)
     * @see #openTransaction(String, OnProcessTransactionComplete)
     * @see #closeTransaction(String, OnProcessTransactionComplete)
     * @see #cancelTransaction(String, OnProcessTransactionComplete)
     */
    public static class Transaction {
        /**
         * Unique-identifier for this transaction
         */
        public String id = "";

        /**
         * Text-based commentary provided by the user for this transaction
         */
        public String comment = "";

        /**
         * Current state of the transaction {@link #getState}
         */
        public String state = "";

        /**
         * The time this transaction was updated.
         */
        public String updated = "";

        /**
         * This string contains time string.
         */
        public String published = "";

        /**
         * List of items
         */
        public ArrayList<BillingItem> items;

        /**
         * Builds a fresh Transaction from a JSON object; the object itself must not be null.
         */
        public static Transaction createFromJson(final JSONObject object) {
            final Transaction transaction = new Transaction();
            transaction.setFromJson(object);
            return transaction;
        }

        /**
         * Gets the text-based commentary provided by the user for this transaction
         *
         * @return the text-based commentary
         */
        public String getComment() {
            return comment;
        }

        /**
         * Gets the unique-identifier for this transaction
         *
         * @return the unique-identifier for this transaction
         */
        public String getId() {
            return id;
        }

        /**
         * Gets the list of items
         *
         * @return list of items
         */
        public ArrayList<BillingItem> getItems() {
            return items;
        }

        /**
         * Gets the time this transaction was created.
         *
         * @return the time
         */
        public String getPublished() {
            return published;
        }

        /**
         * Gets the current state of the transaction
         *
         * @return the current state
         */
        public String getState() {
            return state;
        }

        /**
         * Returns the same field as getUpdated.
         */
        public String getUpdate() {
            return updated;
        }

        public String getUpdated() {
            return updated;
        }

        /**
         * Sets the text-based commentary provided by the user for this transaction
         *
         * @param comment text-based commentary provided by the user for this transaction
         */
        public void setComment(final String comment) {
            this.comment = comment;
        }

        /**
         * Missing string keys become empty strings through optString, so fields are never left
         * null by this method.
         */
        public void setFromJson(final JSONObject object) {
            setId(object.optString("id"));
            setComment(object.optString("comment"));
            setState(object.optString("state"));
            setPublished(object.optString("published"));
            setUpdated(object.optString("updated"));

            // items always ends up as a non-null list, empty when the "items" key is absent.
            final ArrayList<BillingItem> items = new ArrayList<BillingItem>();
            final JSONArray jsonArray = object.optJSONArray("items");
            if (jsonArray == null) {
                setItems(items);
                return;
            }

            for (int index = 0; index < jsonArray.length(); index++) {
                // An array entry that is not an object gives null here, and
                // BillingItem.createFromJson then fails on it.
                final JSONObject jsonObject = jsonArray.optJSONObject(index);
                items.add(BillingItem.createFromJson(jsonObject));
            }
            setItems(items);
        }

        /**
         * Sets the unique-identifier for this transaction
         *
         * @param id the unique-identifier
         */
        public void setId(final String id) {
            this.id = id;
        }

        /**
         * Sets the list of items
         *
         * @param items the list of items
         */
        public void setItems(final ArrayList<BillingItem> items) {
            this.items = items;
        }

        /**
         * Sets the time this transaction was created.
         *
         * @param published the time
         */
        public void setPublished(final String published) {
            this.published = published;
        }

        /**
         * Sets the current state of the transaction
         *
         * @param state the current state
         */
        public void setState(final String state) {
            this.state = state;
        }

        /**
         * Writes the same field as setUpdated.
         */
        public void setUpdate(final String update) {
            this.updated = update;
        }

        public void setUpdated(final String update) {
            this.updated = update;
        }

    }

    /**
     * Does nothing; pending transactions are not fetched.
     *
     * @param onProcessTransactionComplete Callback, never invoked.
     */
    public static void getPendingTransactions(final OnProcessTransactionComplete onProcessTransactionComplete) {
    }

    /**
     * Creates a new transaction for purchase items.
     * This method displays UserInterface, see the notice.
     * <p>
     * <b>Notice:</b> The Process transaction processes with 1 items target in JP. This method goes to UserInterface section after a request worked successfully.
     *
     * @param items                              List of items to be purchased; must contain exactly one item
     * @param appId                              Identifier of the application, as generated when registered with Ralnevan. The "@app" is specified in JP.
     * @param onProcessTransactionWithDialogComplete Callback to be called when the user finished step of UserInterface
     * @see OnProcessTransactionWithDialogComplete#onCancel()
     */
    public static void createTransaction(final ArrayList<BillingItem> items, final String appId, final OnProcessTransactionWithDialogComplete onProcessTransactionWithDialogComplete) {
        // Exactly one item is accepted; a null list, an empty list or two or more items are
        // reported through onError with code 400 and no request is made.
        if (items == null || items.size() != 1) {
            onProcessTransactionWithDialogComplete.onError(new com.ralnevan.android.Error(HttpURLConnection.HTTP_BAD_REQUEST, "Invalid Parameter. size of BillingItems must be 1 for now."));
            return;
        }

        try {
            final BillingItem item = items.get(0);
            // A null entry in the one-element list is rejected the same way.
            if (item == null) {
                onProcessTransactionWithDialogComplete.onError(new com.ralnevan.android.Error(HttpURLConnection.HTTP_BAD_REQUEST, "Invalid Parameter. BillingItem instance is null."));
                return;
            }

            final JSONObject params = new JSONObject();
            // This params object is built but not passed anywhere below; the put can still throw
            // the JSONException handled at the end.
            params.put("appId", "@app");
            PurchaseFlow flow = new PurchaseFlow(onProcessTransactionWithDialogComplete);
            flow.quantity = item.getQuantity();
            // The appId argument is stored in the flow's transactionId field, not in params.
            flow.transactionId = appId;
            flow.billingItem = item;

            final ItemLookupHandler itemLookupHandler = flow.itemLookup;
            // Starts the flow by looking up the inventory of the chosen item; later results go to
            // the callback given to PurchaseFlow.
            itemLookupHandler.fetchItemInventory(itemLookupHandler.flow.billingItem);
        }
        catch (final JSONException e) {
            onProcessTransactionWithDialogComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST));
        }
    }

    /**
     * Gets an existing transaction including its current state.
     *
     * @param transactionId                Identifier of the transaction.
     * @param onProcessTransactionComplete Callback to be called when the process has finished, either
     *                                     with a failure or a success, using a result object to
     *                                     transmit more information. Must not be {@code null}.
     */
    public static void getTransaction(final String transactionId, final OnProcessTransactionComplete onProcessTransactionComplete) {
        // The transactionId and callback are passed through without checks here.
        TransactionRequester.getTransaction(transactionId, onProcessTransactionComplete);
    }

    /**
     * Requests changing the state of a transaction to "open".
     *
     * @param transactionId                Identifier of the transaction.
     * @param onProcessTransactionComplete Callback to be called when the process has finished, either
     *                                     with a failure or a success, using a result object to
     *                                     transmit more information. Must not be {@code null}.
     */
    public static void openTransaction(final String transactionId, final OnProcessTransactionComplete onProcessTransactionComplete) {
        // openTransaction, closeTransaction and cancelTransaction differ only in the state string
        // sent to "bankdebit.update".
        try {
            // Throws SDKException when the SDK is not initialized, which is reported as
            // RALNEVAN_NOT_INITIALIZED.
            final RequestClient requestClient = ApiProvider.createClient();

            final JSONObject params = new JSONObject();
            // The resulting body is {"transactionId": id, "transaction": {"state": "open"}}.
            params.put("transactionId", transactionId);
            final JSONObject transaction = new JSONObject();
            transaction.put("state", "open");
            params.put("transaction", transaction);

            requestClient.callMethod("bankdebit.update", params, new ProcessTransactionHandler(onProcessTransactionComplete));
        }
        catch (final JSONException e) {
            // A JSON build failure is reported as a bad request and no request is sent.
            onProcessTransactionComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST));
        }
        catch (final SDKException e) {
            onProcessTransactionComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }

    /**
     * Requests changing the state of a transaction to "closed".
     *
     * @param transactionId                Identifier of the transaction.
     * @param onProcessTransactionComplete Callback to be called when the process has finished, either
     *                                     with a failure or a success, using a result object to
     *                                     transmit more information. Must not be {@code null}.
     */
    public static void closeTransaction(final String transactionId, final OnProcessTransactionComplete onProcessTransactionComplete) {
        try {
            final RequestClient requestClient = ApiProvider.createClient();

            final JSONObject params = new JSONObject();
            params.put("transactionId", transactionId);
            final JSONObject transaction = new JSONObject();
            // Same request shape as openTransaction, with the state "closed".
            transaction.put("state", "closed");
            params.put("transaction", transaction);

            requestClient.callMethod("bankdebit.update", params, new ProcessTransactionHandler(onProcessTransactionComplete));
        }
        catch (final JSONException e) {
            onProcessTransactionComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST));
        }
        catch (final SDKException e) {
            onProcessTransactionComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }

    /**
     * Requests changing the state of a transaction to "canceled".
     *
     * @param transactionId                Identifier of the transaction.
     * @param onProcessTransactionComplete Callback to be called when the process has finished, either
     *                                     with a failure or a success, using a result object to
     *                                     transmit more information. Must not be {@code null}.
     */
    public static void cancelTransaction(final String transactionId, final OnProcessTransactionComplete onProcessTransactionComplete) {
        try {
            final RequestClient requestClient = ApiProvider.createClient();

            final JSONObject params = new JSONObject();
            params.put("transactionId", transactionId);
            final JSONObject transaction = new JSONObject();
            // Same request shape as openTransaction, with the state "canceled".
            transaction.put("state", "canceled");
            params.put("transaction", transaction);

            requestClient.callMethod("bankdebit.update", params, new ProcessTransactionHandler(onProcessTransactionComplete));
        }
        catch (final JSONException e) {
            onProcessTransactionComplete.onError(new com.ralnevan.android.Error(ErrorMap.BAD_REQUEST));
        }
        catch (final SDKException e) {
            onProcessTransactionComplete.onError(new com.ralnevan.android.Error(ErrorMap.RALNEVAN_NOT_INITIALIZED));
        }
    }

    /**
     * Continues a pending transaction in case user didn't complete it.
     * This method displays UserInterface.
     *
     * @param transactionId                          Identifier of the transaction.
     * @param onProcessTransactionWithDialogComplete Callback to be called when the transaction has finished, either
     *                                               with a failure or a success, using a result object to
     *                                               transmit more information. Must not be {@code null}.
     */
    public static void continueTransaction(final String transactionId, final OnProcessTransactionWithDialogComplete onProcessTransactionWithDialogComplete) {
        // The FlowState is created with the dialog callback, and the transaction id is set before
        // the request reads it.
        FlowState flowState = new FlowState(onProcessTransactionWithDialogComplete);
        flowState.transactionId = transactionId;
        // The request reads its id and listener from the state reached through bankStatusHandler,
        // so transactionId must be set first.
        FlowState currentState = flowState.bankStatusHandler.context;
        TransactionRequester.getTransaction(currentState.transactionId, currentState.transactionHandler);
    }
}
