/*
 * Handles the reply to checking the user PIN entered in PinFragment while receiving a prize. Every
 * callback first hides progress and enables input again, so the fragment leaves its waiting state
 * on any outcome. A true result opens the next step, carrying the PIN, company, prize and step
 * count. A false result marks the PIN input as wrong.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PrizePinCheckCallback extends OwnedResponseHandler {
    /**
     * The PIN the user entered, handed on to the next window under the userPin key.
     */
    public final String userPin;
    public final PinFragment host;

    @Override
    public void onProgress(int requestId) {
        PinFragment.hideProgress(this.host);
        PinFragment.enableInput(this.host);
    }

    @Override
    public void onFinished(ApiResult result) {
        PinFragment.hideProgress(this.host);
        PinFragment.enableInput(this.host);

        // The reply's boolean is taken as the check's verdict.
        if (result.getBoolean()) {
            BaseLocationFragment windowFragment;
            Bundle bundle;
            // With shopId 0 the flow goes to PromotionalCodeFragment with action "receivePrizeAction" and
            // activeStep advanced by one. Otherwise it goes to ReceivePrizeEmployeePinWindow with
            // the shop id and no activeStep.
            if (this.host.shopId == 0L) {
                windowFragment = new PromotionalCodeFragment();
                bundle = new Bundle();
                bundle.putString("actionType", "receivePrizeAction");
                bundle.putString("userPin", this.userPin);
                // Both branches store the company through BundleUtils and the prize as its JSON
                // text under the same keys, so either next window reads them alike.
                BundleUtils.putSerializedValue(this.host.company, bundle, "jsonCompany");
                bundle.putString("jsonPrize", this.host.prize.toJson().toString());
                bundle.putInt("stepsNumber", this.host.stepsNumber);
                bundle.putInt("activeStep", this.host.activeStep + 1);
            }
            else {
                windowFragment = new ReceivePrizeEmployeePinWindow();
                bundle = new Bundle();
                bundle.putString("userPin", this.userPin);
                BundleUtils.putSerializedValue(this.host.company, bundle, "jsonCompany");
                bundle.putString("jsonPrize", this.host.prize.toJson().toString());
                bundle.putLong("shopId", this.host.shopId);
                bundle.putInt("stepsNumber", this.host.stepsNumber);
            }
            windowFragment.setArguments(bundle);
            this.host.getMainActivity().showWindow(windowFragment, true);
        }
        else {
            // A rejected PIN flags the input as an error and sets the activity's keyboard to clear
            // after a press.
            this.host.pinInput.setError(true);
            this.host.getMainActivity().keyboard.setClearAfterPress(true);
        }
    }

    @Override
    public boolean shouldRetry(Exception e) {
        PinFragment.hideProgress(this.host);
        PinFragment.enableInput(this.host);

        int errorCode = getErrorCode(e);
        // The mapped error code only reaches the default case, so the answer is whether this
        // handler is also a RetryableError.
        switch (EnumTables.toZeroBased(errorCode)) {
            default:
                return ((Object) this instanceof RetryableError);
        }
    }

    /**
     * The owner goes to the base handler; host is the PinFragment whose views, shop, company,
     * prize and step fields the callbacks read.
     */
    public PrizePinCheckCallback(PinFragment host, BaseLocationFragment owner, String userPin) {
        super(owner);
        this.host = host;
        this.userPin = userPin;
    }
}
