/*
 * Callback that receives a ShowBankUIState together with an int value.
 */
package app.billing;

import com.ralnevan.android.iab.ShowBankUIState;

public interface BankUiCallback {
    void onShowBankUiState(ShowBankUIState showBankUIState, int i);
}
