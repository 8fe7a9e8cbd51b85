package app.screens;

import android.view.View;

import d6.e_2;

public class ErrorViewToggleListener implements e_2 {
    public final LoyaltyCardDetailsFragment owner;

    public ErrorViewToggleListener(final LoyaltyCardDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void a() {
        owner.progressBar.setVisibility(View.GONE);
    }

    /**
     * On error, the progress bar is hidden and the company name view is shown in its place.
     */
    @Override
    public void onError() {
        owner.progressBar.setVisibility(View.GONE);
        owner.companyNameView.setVisibility(View.VISIBLE);
    }
}
