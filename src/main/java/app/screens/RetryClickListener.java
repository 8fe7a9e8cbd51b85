/*
 * Click handler that closes the current window by calling popWindow on the promo code details
 * fragment's activity.
 */
package app.screens;

import android.view.View;

public class RetryClickListener implements View.OnClickListener{
    public final PromoCodeDetailsFragment fragment;

    public RetryClickListener(final PromoCodeDetailsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.getMainActivity().popWindow();
    }
}
