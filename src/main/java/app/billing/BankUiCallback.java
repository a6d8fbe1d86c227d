package app.billing;

import com.ralnevan.android.iab.RalnevanBillingLifecycle$ShowBankUIState;

/**
 * Receives a state of the bank UI together with an int value.
 */
public interface BankUiCallback {
    void onShowBankUiState(RalnevanBillingLifecycle$ShowBankUIState showBankUIState, int i);
}
