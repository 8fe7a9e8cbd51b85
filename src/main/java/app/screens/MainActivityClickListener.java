/*
 * Hands the PromotionsWindow's activity and company to MainActivity.openCompanyScreen; the company
 * is read when the click happens, not when the listener is built.
 */
package app.screens;

import android.view.View;

import pl.elnezo.tapon.mobile.MainActivity;

/**
 * Opens the company screen for the window's company
 */
public class MainActivityClickListener implements View.OnClickListener {
    public final PromotionsWindow fragment;

    public MainActivityClickListener(PromotionsWindow f) {
        this.fragment = f;
    }

    @Override
    public void onClick(View v) {
        MainActivity.openCompanyScreen(fragment.getMainActivity(), fragment.company);
    }
}
