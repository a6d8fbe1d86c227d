package jp.taltavia;

import com.ralnevan.android.social.common.Service;

/**
 * Dismissing the bank UI opened from this flow's insufficient-balance dialog ends the purchase as
 * a cancel.
 */
public final class ItemDismissCallback implements Service.OnDialogComplete {

    public final BalancePurchaseFlowHandler owner;

    public ItemDismissCallback(BalancePurchaseFlowHandler owner) {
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
