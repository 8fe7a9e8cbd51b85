/*
 * Shows the receipt summary for the bound company when clicked, passing null as the first argument
 * to showSummary.
 */
package app.screens;

import android.view.View;

import app.model.Company;

public class SkipPointsClickListener implements View.OnClickListener {
    public final AddReceiptWindow window;
    public final Company item;

    public SkipPointsClickListener(AddReceiptWindow window, Company item) {
        this.window = window;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        this.window.showSummary(null, this.item);
    }
}
