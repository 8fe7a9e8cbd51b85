/*
 * Click handler that opens the company shops window for the promotion's company, passing the
 * company id as companyId. promotion.company must be non-null at click time, and the result of
 * showWindow is not checked.
 */
package app.screens;

import android.os.Bundle;
import android.view.View;

import app.model.Promotion;

public class OpenCompanyListener implements View.OnClickListener {
    public final PromotionDetailsFragment parent;
    public final Promotion promotion;

    public OpenCompanyListener(PromotionDetailsFragment parent, Promotion promotion) {
        this.parent = parent;
        this.promotion = promotion;
    }

    @Override
    public void onClick(View v) {
        CompanyShopsWindow toCompanyWindow = new CompanyShopsWindow();
        Bundle b = new Bundle();
        b.putLong("companyId", promotion.company.id);
        toCompanyWindow.setArguments(b);

        parent.getMainActivity().showWindow(toCompanyWindow, true);
    }

}
