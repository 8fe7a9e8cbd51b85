/*
 * Opens the shop map window on click, passing the owner's company as JSON text under the
 * "jsonCompany" argument key, so the map screen receives the full company data.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

public class CompanyInfoClickListener implements View.OnClickListener {
    public final CompanyInformationFragment owner;

    public CompanyInfoClickListener(CompanyInformationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        ShopMapFragment f = new ShopMapFragment();


        Bundle b = new Bundle();
        b.putString("jsonCompany", owner.company.toJson().toString());

        f.setArguments(b);

        owner.getMainActivity().showWindow(f, true);

    }

}
