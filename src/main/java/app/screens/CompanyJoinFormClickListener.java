package app.screens;

import android.view.View;

import app.model.Company;

/**
 * A click opens host's company join form for the given company.
 */
public class CompanyJoinFormClickListener implements View.OnClickListener {

    public final AddReceiptWindow host;
    public final Company company;

    public CompanyJoinFormClickListener(AddReceiptWindow host,
                                   Company company) {
        this.host = host;
        this.company = company;
    }

    @Override
    public void onClick(View v) {
        AddReceiptWindow.openCompanyJoinForm(host, company);
    }

}
