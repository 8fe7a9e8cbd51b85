/*
 * Handles a tap on a gift card's transfer control by choosing the next window from the signed-in
 * profile's PIN state and opening it through the main activity.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Company;
import app.model.UserProfile;
import app.screens.GiftCardsWindow;
import app.screens.BaseLocationFragment;
import app.screens.GiftCardUserWindow;
import app.screens.SetUserPinInfoWindow;

public class TransferClickListener implements View.OnClickListener {
    public final GiftCardListAdapter owner;
    public final Company item;

    public TransferClickListener(GiftCardListAdapter owner, Company item) {
        this.owner = owner;
        this.item = item;
    }

    @Override
    public void onClick(View v) {
        if (owner.giftCardListener != null) {
            // The cast expects a GiftCardsWindow.CompanyInfoCallback; any other listener type
            // throws ClassCastException.
            GiftCardsWindow fragment = ((GiftCardsWindow.CompanyInfoCallback) owner.giftCardListener).fragment;
            UserProfile profile = fragment.getMainActivity().session.getUserProfile();
            BaseLocationFragment target;
            // With a PIN set, the gift card user window receives the company as JSON under
            // "jsonCompany". Without a profile or PIN, the PIN setup info window opens instead,
            // tagged with "transferAction".
            if (profile != null && profile.hasPin) {
                target = new GiftCardUserWindow();
                Bundle bundle = new Bundle();
                bundle.putString("jsonCompany", item.toJson().toString());
                target.setArguments(bundle);
            } else {
                target = new SetUserPinInfoWindow();
                Bundle bundle = new Bundle();
                bundle.putString("actionType", "transferAction");
                target.setArguments(bundle);
            }
            fragment.getMainActivity().showWindow(target, true);
        }
    }
}
