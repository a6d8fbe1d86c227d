/*
 * Ends the existing-transaction flow with onCancel once the bank UI, opened from the
 * insufficient-balance dialog, is dismissed.
 */
package jp.taltavia;

import com.ralnevan.android.social.common.Service;

public final class HandlerDismissCallback implements Service.OnDialogComplete {

    public final BalancePurchaseHandler owner;

    public HandlerDismissCallback(BalancePurchaseHandler owner) {
        this.owner = owner;
    }

    /* (non-Javadoc)
     * @see com.ralnevan.android.social.common.Service.OnDialogComplete#onDismiss()
     */
    @Override
    public void onDismiss() {
        this.owner.flow.callback.onCancel();
    }
}
