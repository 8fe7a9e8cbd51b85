/*
 * Forwards a tap on a promotion row to the adapter's itemClickListener, with the tapped view and
 * the promotion fixed at construction.
 */
package app.ui;

import android.view.View;

import app.model.Promotion;

public class PromotionListClickListener implements View.OnClickListener {
    public final PromotionListAdapter owner;
    public final Promotion promotion;

    public PromotionListClickListener(PromotionListAdapter owner, Promotion promotion) {
        this.owner = owner;
        this.promotion = promotion;
    }

    @Override
    public void onClick(View v) {
        // The listener is read at click time; when it is null, the tap does nothing.
        if (owner.itemClickListener != null) {
            owner.itemClickListener.onItemClick(v, promotion);
        }
    }
}
