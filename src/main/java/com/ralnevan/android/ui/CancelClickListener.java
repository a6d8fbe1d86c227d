package com.ralnevan.android.ui;

import android.view.View;

/**
 * onClickListener in partial view dialog
 */
public final class CancelClickListener implements View.OnClickListener {
    public final PartialViewDialog dialog;

    public CancelClickListener(PartialViewDialog dialog) {
        this.dialog = dialog;
    }

    // cancel the dialog
    @Override
    public final void onClick(View v) {
        // cancel() runs any cancel listener as well as the dismiss listeners.
        this.dialog.cancel();
    }
}
