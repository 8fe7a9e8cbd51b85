/*
 * On tap, builds a company history window for this row's company and shows it through the main
 * activity of the fragment that the adapter's click callback holds; with no callback set, the tap
 * does nothing.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Company;
import app.screens.BaseLocationFragment;
import app.screens.CompanyHistoryWindow;
import app.screens.LoyaltyCardsWindow;

public class CompanyHistoryClickListener implements View.OnClickListener {
    public final LoyaltyCardsAdapter owner;
    public final Company company;

    public CompanyHistoryClickListener(LoyaltyCardsAdapter owner, Company company) {
        this.owner = owner;
        this.company = company;
    }

    @Override
    public void onClick(View v) {
        if (owner.itemClickCallback != null) {
            // A callback that is set must be a LoyaltyCardsWindow.CompanyListener or this cast
            // throws; its fragment is the only route to the main activity here.
            BaseLocationFragment fragment = ((LoyaltyCardsWindow.CompanyListener) owner.itemClickCallback).fragment;
            CompanyHistoryWindow historyWindow = new CompanyHistoryWindow();
            Bundle bundle = new Bundle();
            // The window gets the company as a JSON string under the jsonCompany key.
            bundle.putString("jsonCompany", company.toJson().toString());
            historyWindow.setArguments(bundle);
            fragment.getMainActivity().showWindow(historyWindow, true);
        }
    }
}
