package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Prize;
import app.model.UserProfile;
import app.screens.BaseLocationFragment;
import app.screens.PinFragment;
import app.screens.PrizeActionCallback;
import app.screens.SetUserPinInfoWindow;

/**
 * Starts receiving the prize in a shop for a user who has a PIN: the PIN step comes first, then
 * the shop and the employee's PIN. Otherwise it opens the PIN setup window, tagged
 * "receivePrizeAction".
 */
public class PrizeActionClickHandler implements View.OnClickListener {
    public final PrizesAdapter holder;
    public final Prize prize;

    public PrizeActionClickHandler(PrizesAdapter holder, Prize prize) {
        this.holder = holder;
        this.prize = prize;
    }

    @Override
    public void onClick(View v) {
        // Does nothing while the adapter has no callback.
        if (holder.callback != null) {
            BaseLocationFragment fragment;
            PrizeActionCallback callback = (PrizeActionCallback) holder.callback;
            UserProfile userProfile = callback.fragment.getMainActivity().session.getUserProfile();
            // A missing profile is handled the same as a profile without a PIN.
            if (userProfile != null && userProfile.hasPin) {
                fragment = new PinFragment();
                Bundle args = new Bundle();
                args.putString("jsonCompany", holder.company.toJson().toString());
                args.putString("jsonPrize", prize.toJson().toString());
                // No shop yet: it is picked in the second of three steps.
                args.putLong("shopId", 0L);
                args.putInt("stepsNumber", 3);
                args.putInt("activeStep", 1);
                fragment.setArguments(args);
            } else {
                fragment = new SetUserPinInfoWindow();
                Bundle args = new Bundle();
                args.putString("actionType", "receivePrizeAction");
                fragment.setArguments(args);
            }
            callback.fragment.getMainActivity().showWindow(fragment, true);
        }
    }
}
