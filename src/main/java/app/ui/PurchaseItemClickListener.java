/*
 * Forwards a click on a receipt row to the owning adapter's listener as onReceiptSelected, passing
 * that row's bill.
 */
package app.ui;

import android.view.View;

import app.model.Bill;

public class PurchaseItemClickListener implements View.OnClickListener {
    public final ReceiptSummaryAdapter owner;
    public final Bill item;

    @Override
    public void onClick(View v) {

        // The listener is read at click time, so one set after binding still receives the click;
        // with none set, the click is dropped.
        if (owner.listener != null) {
            owner.listener.onReceiptSelected(item);
        }
    }

    public PurchaseItemClickListener(ReceiptSummaryAdapter owner, Bill item) {
        this.owner = owner;
        this.item = item;
    }
}
