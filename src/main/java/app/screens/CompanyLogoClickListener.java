/*
 * Opens the company screen for the stored company when the view is clicked, using the owning
 * fragment's main activity as the host.
 */
package app.screens;

import android.view.View;

import app.model.Company;
import pl.elnezo.tapon.mobile.MainActivity;

public class CompanyLogoClickListener implements View.OnClickListener {
  public final BaseLocationFragment owner;
  public final Company company;

  public CompanyLogoClickListener(BaseLocationFragment owner, Company company) {
    this.owner = owner;
    this.company = company;
  }

  @Override
  public void onClick(View root) {
    MainActivity.openCompanyScreen(owner.getMainActivity(), company);
  }
}
