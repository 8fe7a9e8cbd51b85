/*
 * Click handler for company rows of the gift card list: with a listener on the adapter, it builds
 * a GiftCardHistoryFragment and shows it through the main activity of the listener's fragment.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Company;
import app.screens.GiftCardsWindow;
import app.screens.GiftCardHistoryFragment;

/**
 * Opens the gift card history of the tapped company, with the company serialized as JSON.
 */
public class CompanyInfoClickHandler implements View.OnClickListener {
    public final GiftCardListAdapter owner;
    public final Company item;

    public CompanyInfoClickHandler(GiftCardListAdapter owner, Company item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        // With no listener set, the tap is ignored and nothing is built.
        if (owner.giftCardListener != null) {
            // A listener that is set must be a GiftCardsWindow.CompanyInfoCallback, or this cast
            // throws.
            GiftCardsWindow fragment = ((GiftCardsWindow.CompanyInfoCallback) owner.giftCardListener).fragment;
            GiftCardHistoryFragment target = new GiftCardHistoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("jsonCompany", item.toJson().toString());
            target.setArguments(bundle);
            fragment.getMainActivity().showWindow(target, true);
        }
    }
}
