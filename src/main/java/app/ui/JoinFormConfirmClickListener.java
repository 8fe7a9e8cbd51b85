/*
 * Click handler for one Bill row. It passes the bill to the ReceiptBillAdapter listener's
 * join-confirm callback, and does nothing when no listener is set.
 */
package app.ui;

import android.view.View;

import app.model.Bill;

public class JoinFormConfirmClickListener implements View.OnClickListener {
    public final ReceiptBillAdapter owner;
    public final Bill item;

    public JoinFormConfirmClickListener(ReceiptBillAdapter owner, Bill item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (owner.listener != null) {
            owner.listener.onJoinConfirmClick(item);
        }
    }
}
