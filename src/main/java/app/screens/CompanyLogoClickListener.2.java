package app.screens;

import android.view.View;

import app.model.Company;
import pl.elnezo.tapon.mobile.MainActivity;

/**
 * Opens the company screen through MainActivity, using the order history fragment's activity.
 */
public class CompanyLogoClickListener implements View.OnClickListener {

	public final OrderHistoryFragment window;
	public final Company company;

	public CompanyLogoClickListener(OrderHistoryFragment window, Company company) {
		this.window = window;
		this.company = company;
	}

	@Override
	public void onClick(View view) {
		MainActivity.openCompanyScreen(window.getMainActivity(), company);
	}
}
