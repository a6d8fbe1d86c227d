/*
 * Serves as the button action of the insufficient-balance dialog in the item-lookup flow:
 * accepting opens the bank UI, and declining cancels the flow.
 */
package jp.taltavia;

import app.activity.ActionCallback;

import com.ralnevan.android.social.common.Service;

public final class PurchaseDialogAction implements ActionCallback {

    public Service.OnDialogComplete dialogCallback;
    public final PurchaseFlow flow;


    public PurchaseDialogAction(PurchaseFlow flow) {
        this.flow = flow;
    }

    /* (non-Javadoc)
     * @see app.activity.ActionCallback#onSuccess()
     */
    @Override
    public void onSuccess() {

        // Uses the callback stored just before the dialog was posted.
        Service.showBankUi(this.dialogCallback);
    }


    /* (non-Javadoc)
     * @see app.activity.ActionCallback#onFailure()
     */
    @Override
    public void onFailure() {

        this.flow.callback.onCancel();
    }
}
