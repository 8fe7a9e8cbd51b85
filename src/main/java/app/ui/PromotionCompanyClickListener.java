package app.ui;

import android.view.View;

import app.model.Company;
import app.screens.MainPromotionsWindow.PromotionClickCallback;

/**
 * Forwards a tap on a company logo to the adapter's listener; the listener must be a
 * PromotionClickCallback.
 */
public class PromotionCompanyClickListener implements View.OnClickListener {
    public final PromotionAdapter owner;
    public final Company item;

    @Override
    public void onClick(View view) {
        // A null company or a missing listener makes the tap do nothing.
        if (item != null && owner.listener != null) {
            ((PromotionClickCallback) owner.listener).onCompanyClick(view, item);
        }
    }

    public PromotionCompanyClickListener(PromotionAdapter owner, Company item) {
        this.owner = owner;
        this.item = item;
    }
}
