package jp.taltavia;

import ui.ActionCallback;

import com.ralnevan.android.social.common.Service;

/**
 * Opens the bank UI from the new-purchase insufficient-balance dialog. Declining the dialog
 * cancels the flow.
 */
public final class PurchaseDialogAction implements ActionCallback {

    public Service.OnDialogComplete dialogCallback;
    public final PurchaseFlow flow;


    public PurchaseDialogAction(PurchaseFlow flow) {
        this.flow = flow;
    }

    /* (non-Javadoc)
     * @see ui.ActionCallback#execute()
     */
    @Override
    public void execute() {

        // The callback is assigned by the balance handler before the dialog is shown.
        Service.showBankUi(this.dialogCallback);
    }


    /* (non-Javadoc)
     * @see ui.ActionCallback#cancel()
     */
    @Override
    public void cancel() {

        this.flow.callback.onCancel();
    }
}
