package com.ralnevan.android.jp.widget;

import android.view.View;

import com.ralnevan.android.social.common.Service;

/**
 * A tap on a balance button opens the bank UI; its balance is fetched again when the UI closes.
 */
public final class BankUiClickListener implements View.OnClickListener, Service.OnDialogComplete {

    public final JPBalanceButton button;

    public BankUiClickListener(JPBalanceButton button) {
        this.button = button;
    }

    @Override
    public void onClick(View view) {
        Service.showBankUi(this);
    }

    @Override
    public void onDismiss() {
        button.update();
    }
}
