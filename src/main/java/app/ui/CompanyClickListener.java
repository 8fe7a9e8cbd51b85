/*
 * Handles a tap on one company row by opening that company's profile screen. The tap is acted on
 * only when the row's container is enabled and the adapter has a click listener. The profile
 * screen gets the company's id and JSON form as arguments, and the owning fragment's main activity
 * shows it.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import app.model.Company;
import app.screens.BaseLocationFragment;
import app.screens.CompaniesWindow;
import app.screens.CompanyProfileFragment;

public class CompanyClickListener implements View.OnClickListener {

    public final CompaniesAdapter host;
    public final ViewGroup container;
    public final Company company;

    public CompanyClickListener(CompaniesAdapter host, ViewGroup container, Company company) {
        this.host = host;
        this.container = container;
        this.company = company;
    }

    @Override
    public void onClick(View v) {
        // A disabled container makes the tap do nothing, and so does a null listener on the
        // adapter.
        if (container.isEnabled()) {
            CompaniesAdapter.CompanyClickListener listener = host.clickListener;
            if (listener != null) {
                Company target = company;
                // clickListener must be a CompaniesWindow.CompanyHandler, otherwise this cast
                // throws.
                BaseLocationFragment fragment = ((CompaniesWindow.CompanyHandler) listener).owner;
                CompanyProfileFragment profileFragment = new CompanyProfileFragment();
                Bundle bundle = new Bundle();
                // The profile receives both the numeric id and a full JSON snapshot of the
                // company, under the keys "companyId" and "baseCompany".
                bundle.putLong("companyId", target.id);
                bundle.putString("baseCompany", target.toJson().toString());
                profileFragment.setArguments(bundle);
                fragment.getMainActivity().showWindow(profileFragment, true);
            }
        }
    }
}
