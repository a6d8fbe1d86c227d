/*
 * Serves as the button action of the insufficient-balance dialog in the existing-transaction flow:
 * accepting opens the bank UI with the stored dialog callback, and declining cancels the flow.
 */
package jp.taltavia;

import app.activity.ActionCallback;

import com.ralnevan.android.social.common.Service;

public final class ServiceDialogAction implements ActionCallback {

    /**
     * Overwritten by BalancePurchaseHandler before each dialog is posted.
     */
    public Service.OnDialogComplete dialogCallback;
    public final FlowState context;


    public ServiceDialogAction(FlowState context) {
        this.context = context;
    }

    /* (non-Javadoc)
     * @see app.activity.ActionCallback#onSuccess()
     */
    @Override
    public void onSuccess() {

        Service.showBankUi(this.dialogCallback);
    }

    /* (non-Javadoc)
     * @see app.activity.ActionCallback#onFailure()
     */
    @Override
    public void onFailure() {

        this.context.callback.onCancel();
    }

}
