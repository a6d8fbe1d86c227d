/*
 * Tests the coin bank calls (balance, inventory, debit with a confirmation dialog, continuing a
 * transaction) and the community button. Before each test, SdkHost initializes the SDK and logs in
 * user 2001, and BankApi is given a 500-coin balance and a 300-coin sword. Debit tests answer the
 * SDK's AlertDialog through press, then wait on an Outcome that the SDK's callbacks fill. Balances
 * and transactions are read back from BankApi's maps to confirm what the server side holds.
 */
package com.ralnevan.android.bank;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;

import com.ralnevan.android.Error;
import com.ralnevan.android.activity.RalnevanDashboardActivity;
import com.ralnevan.android.jp.CommunityButtonController;
import com.ralnevan.android.jp.widget.CommunityButton;
import com.ralnevan.android.jp.widget.JPBalanceButton;
import com.ralnevan.android.social.SdkHost;

import java.util.ArrayList;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import standin.BankApi;

/** The coin bank through the SDK's own calls to the stand-in, after initialize and a login. */
@RunWith(RobolectricTestRunner.class)
public class BankTest {
    Activity activity;

    /** What a debit with UI ended with: "success", "cancel" or "error". */
    static final class Outcome implements Debit.OnProcessTransactionWithDialogComplete, Debit.OnProcessTransactionComplete {
        String how;
        Debit.Transaction transaction;

        public void onSuccess(Debit.Transaction t) { transaction = t; how = "success"; }
        public void onCancel() { how = "cancel"; }
        public void onError(Error e) { how = "error " + e; }

        String await() throws Exception {
            // Polls until one of the callbacks has set how; the result of the wait itself is not
            // checked here.
            SdkHost.await(() -> how != null);
            return how;
        }
    }

    @AfterClass
    public static void stopServers() {
        SdkHost.stopServers();
    }

    @Before
    public void setUp() throws Exception {
        activity = SdkHost.initialize();
        SdkHost.login("2001");
        BankApi.balances.put("2001", 500);
        BankApi.addItem("sword", "Sword", 300);
    }

    static ArrayList<Debit.BillingItem> one(String itemId) {
        Debit.BillingItem item = new Debit.BillingItem();
        ItemData data = new ItemData();
        data.setId(itemId);
        item.setItem(data);
        item.setQuantity(1);
        return new ArrayList<>(java.util.List.of(item));
    }

    /** Presses a button of the dialog on screen. */
    static void press(int which) throws Exception {
        // The dialog appears asynchronously, so the wait needs a latest dialog that is also
        // showing before a button is clicked.
        assertTrue("no dialog", SdkHost.await(() -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()));
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((AlertDialog) dialog).getButton(which).performClick();
        // Idling the main looper runs the click's handlers. Resetting clears the latest dialog so
        // that the next press waits for a new one.
        shadowOf(android.os.Looper.getMainLooper()).idle();
        ShadowDialog.reset();
    }

    @Test
    public void balanceComesFromTheStandInToAccountAndButton() throws Exception {
        // -1 marks "no answer yet", since a real balance is zero or more.
        int[] balance = {-1};
        Account.getBalance(new Account.OnGetBalanceComplete() {
            public void onSuccess(int b) { balance[0] = b; }
            public void onError(Error e) { }
        });
        SdkHost.await(() -> balance[0] >= 0);
        assertEquals(500, balance[0]);

        JPBalanceButton button = new JPBalanceButton(activity);
        // The image description records each drawing, so splitting it on the coin icon name into 3
        // pieces means two draws.
        button.initialize(200, 40);
        // drawn once with "---", then again with the balance fetched (the test canvas keeps no text)
        assertTrue(SdkHost.await(() -> shadowOf(button.getImage()).getDescription().split("ralnevan_coin_white").length == 3));
    }

    @Test
    public void inventoryGivesTheItemFields() throws Exception {
        ItemData[] got = {null};
        Inventory.getItem("sword", new Inventory.OnGetItemComplete() {
            public void onSuccess(ItemData item) { got[0] = item; }
            public void onError(Error e) { }
        });
        SdkHost.await(() -> got[0] != null);
        assertEquals("Sword", got[0].getName());
        assertEquals(300, got[0].getPrice());
    }

    @Test
    public void debitWithDialogIsConfirmedCancelledOrSentToTheBank() throws Exception {
        Outcome confirmed = new Outcome();
        // With 500 coins and a 300-coin sword, the confirmed debit succeeds; opening and then
        // closing the transaction brings the balance to 200.
        Debit.createTransaction(one("sword"), "@app", confirmed);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("success", confirmed.await());
        String id = confirmed.transaction.getId();
        Outcome open = new Outcome();
        Debit.openTransaction(id, open);
        open.await();
        Outcome closed = new Outcome();
        Debit.closeTransaction(id, closed);
        assertEquals("success", closed.await());
        assertEquals(200, (int) BankApi.balances.get("2001"));

        // A cancelled debit must create no transaction on the bank side, so the count stays as it
        // was.
        int made = BankApi.transactions.size();
        Outcome cancelled = new Outcome();
        Debit.createTransaction(one("sword"), "@app", cancelled);
        press(DialogInterface.BUTTON_NEGATIVE);
        assertEquals("cancel", cancelled.await());
        assertEquals(made, BankApi.transactions.size());

        // Only 200 coins remain, short of the sword's 300, so confirming opens the dashboard at a
        // /_coin_t page instead of completing the debit.
        Outcome short_ = new Outcome();
        Debit.createTransaction(one("sword"), "@app", short_);
        press(DialogInterface.BUTTON_POSITIVE);
        Intent bank = shadowOf(activity).getNextStartedActivity();
        assertEquals(RalnevanDashboardActivity.class.getName(), bank.getComponent().getClassName());
        assertTrue(bank.getStringExtra("default_url").contains("/_coin_t"));
    }

    @Test
    public void continueTransactionAuthorizesANewOne() throws Exception {
        // The transaction is created directly through BankApi in state new, then
        // continueTransaction picks it up by the id that BankApi returned.
        org.json.JSONObject created = BankApi.call("bankdebit.create", new org.json.JSONObject(
                "{\"transaction\":{\"state\":\"new\",\"items\":[{\"item\":{\"id\":\"sword\"},\"quantity\":1}]}}"), "2001");
        Outcome resumed = new Outcome();
        String id = created.getString("result");
        Debit.continueTransaction(id, resumed);
        press(DialogInterface.BUTTON_POSITIVE);
        assertEquals("success", resumed.await());
        // Confirming the dialog moves the transaction from new to authorized.
        assertEquals("authorized", BankApi.transactions.get(id).getString("state"));
    }

    @Test
    public void communityButtonOpensTheCommunityUi() throws Exception {
        // showButton attaches the button to the activity's window; clicking its first child starts
        // the dashboard activity.
        CommunityButtonController.getInstance().showButton(activity, CommunityButton.Gravity.TOP_RIGHT, "blue");
        CommunityButton button = CommunityButtonController.getInstance().button;
        assertTrue(button.isAttachedToWindow());
        button.getChildAt(0).performClick();
        Intent community = shadowOf(activity).getNextStartedActivity();
        assertEquals(RalnevanDashboardActivity.class.getName(), community.getComponent().getClassName());
    }
}
