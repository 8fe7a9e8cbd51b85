/*
 * Opens the window for taking a prize when its button is tapped, going through the
 * PrizeActionCallback set as the adapter's callback.
 */
package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Prize;
import app.model.UserProfile;
import app.screens.BaseLocationFragment;
import app.screens.CashBackWindow;
import app.screens.PrizeActionCallback;
import app.screens.SetUserPinInfoWindow;

public class TakePrizeClickListener implements View.OnClickListener {

    /**
     * Prize captured when the row was bound; serialized to JSON on click.
     */
    public final Prize prizeState;
    public final PrizesAdapter owner;

    public TakePrizeClickListener(PrizesAdapter owner, final Prize prizeState) {
        this.owner = owner;
        this.prizeState = prizeState;
    }

    @Override
    public void onClick(View v) {
        PrizesAdapter.Callback callback = owner.callback;
        if(callback != null) {
            PrizeActionCallback actionCallback = (PrizeActionCallback) callback;
            UserProfile profile = actionCallback.fragment.getMainActivity().session.getUserProfile();
            BaseLocationFragment window;
            // Users with a PIN get CashBackWindow with the fragment's company and this prize
            // passed as JSON strings; otherwise, including when no profile exists,
            // SetUserPinInfoWindow opens tagged with the take-prize action type.
            if (profile != null && profile.hasPin) {
                window = new CashBackWindow();
                Bundle bundle = new Bundle();
                bundle.putString("jsonCompany", actionCallback.fragment.company.toJson().toString());
                bundle.putString("jsonPrize", prizeState.toJson().toString());
                window.setArguments(bundle);
            } else {
                window = new SetUserPinInfoWindow();
                Bundle bundle = new Bundle();
                bundle.putString("actionType", "takePrizeAction");
                window.setArguments(bundle);
            }
            actionCallback.fragment.getMainActivity().showWindow(window, true);
        }
    }
}
