/*
 * Opens a prize window when a prize row is tapped, if the adapter's callback is set. Users whose
 * profile has a PIN get OnlinePrizeWindow with the company and prize as JSON strings; others,
 * including those with no profile, get SetUserPinInfoWindow tagged takePrizeAction.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Prize;
import app.model.UserProfile;
import app.screens.BaseLocationFragment;
import app.screens.OnlinePrizeWindow;
import app.screens.PrizeActionCallback;
import app.screens.SetUserPinInfoWindow;

public class PrizeClickListener implements View.OnClickListener {

    public final PrizesAdapter holder;
    public final Prize prize;

    public PrizeClickListener(PrizesAdapter holder, Prize prize) {
        this.holder = holder;
        this.prize = prize;
    }

    @Override
    public void onClick(View v) {
        if(holder.callback != null) {
            Prize prize = this.prize;
            BaseLocationFragment fragment;
            // The adapter's callback must be a PrizeActionCallback; its fragment supplies the
            // session, the company and the main activity.
            PrizeActionCallback callback = (PrizeActionCallback) holder.callback;
            UserProfile userProfile = callback.fragment.getMainActivity().session.getUserProfile();
            if (userProfile != null && userProfile.hasPin) {
                fragment = new OnlinePrizeWindow();
                Bundle args = new Bundle();
                args.putString("jsonCompany", callback.fragment.company.toJson().toString());
                args.putString("jsonPrize", prize.toJson().toString());

                fragment.setArguments(args);
            } else {
                fragment = new SetUserPinInfoWindow();
                Bundle args = new Bundle();
                args.putString("actionType", "takePrizeAction");
                fragment.setArguments(args);
            }
            // Both branches end here, so exactly one window opens per tap.
            callback.fragment.getMainActivity().showWindow(fragment, true);
        }

    }
}
