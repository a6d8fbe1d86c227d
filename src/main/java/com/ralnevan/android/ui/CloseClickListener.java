package com.ralnevan.android.ui;

import android.view.View;

/**
 * Close onClickListener, cancels the dialog
 */
public final class CloseClickListener implements View.OnClickListener {
	// Instance of dialog
    public final PartialViewDialog dialog;

    public CloseClickListener(PartialViewDialog dialog) {
        this.dialog = dialog;
    }

    @Override
    public final void onClick(View v) {
        // cancel() runs any cancel listener as well as the dismiss listeners.
        this.dialog.cancel();
    }
}
