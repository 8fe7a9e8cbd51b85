/*
 * Forwards a click on a loyalty card row, with its LoyaltyCard, to the LoyaltyCardsAdapter's item
 * click callback.
 */
package app.ui;

import android.view.View;

import app.model.LoyaltyCard;
import app.screens.LoyaltyCardsWindow.CompanyListener;

public class CompanyCardClickListener implements View.OnClickListener {

    public final LoyaltyCardsAdapter outer;
    public final LoyaltyCard item;

    public CompanyCardClickListener(LoyaltyCardsAdapter listAdapter, LoyaltyCard item) {
        this.outer = listAdapter;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // The callback must be a CompanyListener, because the cast throws ClassCastException for
        // any other type. A null callback drops the click.
        if (outer.itemClickCallback != null) {
            ((CompanyListener) outer.itemClickCallback).onItemClick(v, item);
        }
    }
}
