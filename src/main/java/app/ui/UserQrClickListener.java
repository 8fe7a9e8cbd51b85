/*
 * Opens a window with the session user's QR code when clicked, reaching the activity through the
 * fragment of the owner's item click callback, which is cast to
 * LoyaltyCardsWindow.CompanyListener.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import pl.elnezo.tapon.mobile.MainActivity;

import app.model.Company;
import app.model.UserProfile;
import app.screens.BaseLocationFragment;
import app.screens.LoyaltyCardsWindow;
import app.screens.QrCodeFragment;

public class UserQrClickListener implements View.OnClickListener {

    public final LoyaltyCardsAdapter owner;

    public UserQrClickListener(LoyaltyCardsAdapter owner, Company company) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {

        // Nothing happens when the owner has no item click callback.
        if (owner.itemClickCallback != null){

            BaseLocationFragment fragment = ((LoyaltyCardsWindow.CompanyListener) owner.itemClickCallback).fragment;

            MainActivity activity = fragment.getMainActivity();
            UserProfile user;
            // Without an activity, or without a user profile in the session, the click does
            // nothing.
            if (activity != null) {
                user = activity.session.getUserProfile();
            } else {
                user = null;
            }
            if (user != null) {
                QrCodeFragment qrCodeFragment = new QrCodeFragment();
                Bundle bundle = new Bundle();
                bundle.putString("qrCodeType", "typeUser");
                bundle.putString("qrCodeUrl", user.qrCode.url);
                qrCodeFragment.setArguments(bundle);
                activity.showWindow(qrCodeFragment, true);
            }
        }
    }

}
