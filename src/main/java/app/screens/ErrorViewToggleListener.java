/*
 * Picasso image-load callback for the loyalty card details screen: both outcomes hide the progress
 * bar, and a failed load also shows the company name view as a fallback.
 */
package app.screens;

import android.view.View;

import com.squareup.picasso.Callback;

public class ErrorViewToggleListener implements Callback {
    public final LoyaltyCardDetailsFragment owner;

    public ErrorViewToggleListener(final LoyaltyCardDetailsFragment owner) {
        this.owner = owner;
    }

    @Override
    public void onSuccess() {
        owner.progressBar.setVisibility(View.GONE);
    }

    @Override
    public void onError() {
        owner.progressBar.setVisibility(View.GONE);
        owner.companyNameView.setVisibility(View.VISIBLE);
    }
}
