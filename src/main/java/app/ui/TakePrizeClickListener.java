package app.ui;

import android.os.Bundle;
import android.view.View;

import app.model.Prize;
import app.model.UserProfile;
import app.screens.BaseLocationFragment;
import app.screens.CashBackWindow;
import app.screens.PrizesWindow;
import app.screens.SetUserPinInfoWindow;

public class TakePrizeClickListener implements View.OnClickListener {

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
            PrizesWindow.PrizeActionCallback actionCallback = (PrizesWindow.PrizeActionCallback) callback;
            UserProfile profile = actionCallback.this$0.getMainActivity().session.get();
            BaseLocationFragment window;
            if (profile != null && profile.hasPin) {
                window = new CashBackWindow();
                Bundle bundle = new Bundle();
                bundle.putString("jsonCompany", actionCallback.this$0.company.toJson().toString());
                bundle.putString("jsonPrize", prizeState.toJson().toString());
                window.setArguments(bundle);
            } else {
                window = new SetUserPinInfoWindow();
                Bundle bundle = new Bundle();
                bundle.putString("actionType", "takePrizeAction");
                window.setArguments(bundle);
            }
            actionCallback.this$0.getMainActivity().showWindow(window, true);
        }
    }
}
