/*
 * Click handler that opens a CompanyHistoryWindow for the owner's company. It passes the company,
 * serialized as JSON text, under the key jsonCompany and shows the window through the host
 * MainActivity's showWindow.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

public class OpenCompanyClickListener implements View.OnClickListener {
    public final CompanyInformationFragment owner;

    public OpenCompanyClickListener(CompanyInformationFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View v) {
        // Open a view to show company details
        CompanyHistoryWindow detailsWindow = new CompanyHistoryWindow();
        Bundle companyDetailsBundle = new Bundle();
        companyDetailsBundle.putString("jsonCompany", this.owner.company.toJson().toString());
        detailsWindow.setArguments(companyDetailsBundle);
        this.owner.getMainActivity().showWindow(detailsWindow, true);
    }
}
