package app.screens;

import android.view.View;

import app.model.Company;

/**
 * A click opens host's company join form for the given company.
 */
public class PromoCodeClickListener3 implements View.OnClickListener {

    public final AddReceiptWindow host;
    public final Company company;

    public PromoCodeClickListener3(AddReceiptWindow host,
                                   Company company) {
        this.host = host;
        this.company = company;
    }

    @Override
    public void onClick(View v) {
        AddReceiptWindow.openCompanyJoinForm(host, company);
    }

}
