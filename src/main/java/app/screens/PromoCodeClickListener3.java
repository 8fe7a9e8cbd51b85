package app.screens;

import android.view.View;

import app.model.Company;

/**
 * A click opens host's company join form for the Company held in promoCode.
 */
public class PromoCodeClickListener3 implements View.OnClickListener {

    public final AddReceiptWindow host;
    public final Company promoCode;

    public PromoCodeClickListener3(AddReceiptWindow host,
                                   Company promoCode) {
        this.host = host;
        this.promoCode = promoCode;
    }

    @Override
    public void onClick(View v) {
        AddReceiptWindow.openCompanyJoinForm(host, promoCode);
    }

}
