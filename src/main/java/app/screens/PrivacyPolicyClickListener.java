package app.screens;

import android.view.View;

import app.model.Company;

/**
 * Loads the privacy policy for the company fixed at construction into a message dialog.
 */
public class PrivacyPolicyClickListener implements View.OnClickListener {
    public final AddReceiptWindow owner;
    public final Company item;

    public PrivacyPolicyClickListener(AddReceiptWindow owner, Company item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View view) {
        AddReceiptWindow.loadPrivacyPolicy(this.owner, this.item);
    }
}
