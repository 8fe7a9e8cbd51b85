/*
 * Forwards a click on a promotion row to the adapter's listener, cast to PromotionClickCallback,
 * passing the clicked view and the row's company; without a listener the click is ignored.
 */
package app.ui;

import android.view.View;

import app.model.Company;
import app.screens.MainPromotionsWindow.PromotionClickCallback;

public class ItemClickListener implements View.OnClickListener {
    public final PromotionAdapter owner;
    public final Company item;

    public ItemClickListener(PromotionAdapter owner, Company item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (this.owner.listener != null) {
            ((PromotionClickCallback) this.owner.listener).onCompanyClick(v, this.item);
        }
    }
}
