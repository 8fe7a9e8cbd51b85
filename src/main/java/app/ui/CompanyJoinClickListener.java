/*
 * Handles a tap on a company entry in the loyalty cards list. It reaches the hosting
 * LoyaltyCardsWindow through the adapter's click callback, then either opens a join form for the
 * company or opens the company screen directly. While the adapter has no callback set, a tap does
 * nothing.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Company;
import app.screens.DataHarvesterWindow;
import app.screens.LoyaltyCardsWindow;

public class CompanyJoinClickListener implements View.OnClickListener {

	public final LoyaltyCardsAdapter adapter;
	public final Company company;

	public CompanyJoinClickListener(LoyaltyCardsAdapter adapter, Company company) {
		this.adapter = adapter;
		this.company = company;
	}

	@Override
	public void onClick(View v) {
		if (adapter.itemClickCallback != null) {
			// The cast requires itemClickCallback to be a LoyaltyCardsWindow.CompanyListener; any
			// other type throws ClassCastException here.
			LoyaltyCardsWindow.CompanyListener listener =
					(LoyaltyCardsWindow.CompanyListener) adapter.itemClickCallback;
			LoyaltyCardsWindow window = listener.fragment;
			if (company.requiresJoinForm()) {
				DataHarvesterWindow form = new DataHarvesterWindow();
				Bundle args = new Bundle();
				// The form gets the whole company as a JSON string, plus a fixed "formType" value
				// telling it which form to build.
				args.putString("jsonCompany", company.toJson().toString());
				args.putString("formType", "companyJoinFormType");
				form.setArguments(args);
				window.getMainActivity().showWindow(form, true);
			} else {
				window.openCompanyFragment(company, null);
			}
		}
	}
}
