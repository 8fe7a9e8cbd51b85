/*
 * Handles taps on a prize's order control. With a set callback and a profile whose hasPin is true,
 * OrderPrizeFragment opens with the company and prize serialized to JSON; with no profile or no
 * PIN, SetUserPinInfoWindow opens with actionType orderPrizeAction.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Prize;
import app.model.UserProfile;
import app.screens.BaseLocationFragment;
import app.screens.OrderPrizeFragment;
import app.screens.PrizeActionCallback;
import app.screens.SetUserPinInfoWindow;

public class PrizeOrderListener implements View.OnClickListener {

    public final PrizesAdapter holder;
    public final Prize prize;

    public PrizeOrderListener(PrizesAdapter holder, Prize prize) {
        this.holder = holder;
        this.prize = prize;
    }

    @Override
    public void onClick(View

                                v) {
        if(holder.callback != null) {
            Prize prize = this.prize;
            BaseLocationFragment fragment;
            // The cast requires the adapter's callback to be a PrizeActionCallback, whose fragment
            // holds the session and the company.
            PrizeActionCallback callback = (PrizeActionCallback) holder.callback;
            UserProfile userProfile = callback.fragment.getMainActivity().session.getUserProfile();
            // A null profile takes the PIN-setup branch, the same as a profile without a PIN.
            if (userProfile != null && userProfile.hasPin) {
                fragment = new OrderPrizeFragment();
                Bundle args = new Bundle();
                args.putString("jsonCompany", callback.fragment.company.toJson().toString());
                args.putString("jsonPrize", prize.toJson().toString());

                fragment.setArguments(args);
            } else {
                fragment = new SetUserPinInfoWindow();
                Bundle args = new Bundle();
                args.putString("actionType", "orderPrizeAction");
                fragment.setArguments(args);
            }
            callback.fragment.getMainActivity().showWindow(fragment, true);
        }

    }
}
