/*
 * Opens a gift card history window for one company when its loyalty card row is clicked. The
 * company is serialized to JSON under the "jsonCompany" argument key, and the window is shown
 * through the main activity of the fragment behind the adapter's callback. Nothing happens while
 * no callback is set.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Company;
import app.screens.BaseLocationFragment;
import app.screens.GiftCardHistoryFragment;
import app.screens.LoyaltyCardsWindow;

public class CompanyDetailClickListener implements View.OnClickListener {
    public final LoyaltyCardsAdapter owner;
    public final Company company;

    public CompanyDetailClickListener(LoyaltyCardsAdapter owner, Company company) {
        this.owner = owner;
        this.company = company;
    }

    @Override
    public void onClick(View v) {
        if (owner.itemClickCallback != null) {
            // The callback is cast to LoyaltyCardsWindow.CompanyListener to reach its fragment, so
            // any other callback type throws ClassCastException here.
            BaseLocationFragment fragment = ((LoyaltyCardsWindow.CompanyListener) owner.itemClickCallback).fragment;
            GiftCardHistoryFragment historyFragment = new GiftCardHistoryFragment();
            Bundle bundle = new Bundle();
            bundle.putString("jsonCompany", company.toJson().toString());
            historyFragment.setArguments(bundle);
            fragment.getMainActivity().showWindow(historyFragment, true);
        }
    }
}
