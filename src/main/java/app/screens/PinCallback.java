/*
 * Handles the answer to a PIN check for PinEntryFragment; every callback first hides the
 * fragment's progress. A true result opens ReceivePrizePinFragment with the entered PIN, the order
 * as JSON and the step count. A false result marks the numeric input as wrong and makes the
 * keyboard clear on its next press.
 */
package app.screens;

import android.os.Bundle;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PinCallback extends OwnedResponseHandler {
    public final PinEntryFragment fragment;
    public final String userPin;

    public PinCallback(PinEntryFragment fragment, BaseLocationFragment owner, String userPin) {
        super(owner);
        this.fragment = fragment;
        this.userPin = userPin;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        PinEntryFragment.hideProgress(fragment);
        getErrorCode(error);
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onProgress(int maxProgress) {
        PinEntryFragment.hideProgress(fragment);
    }

    @Override
    public void onFinished(ApiResult result) {
        PinEntryFragment.hideProgress(fragment);
        boolean correct=result.getBoolean();
        if(correct){
            ReceivePrizePinFragment prizeFragment=new ReceivePrizePinFragment();
            Bundle args = new Bundle();
            args.putString("userPin", userPin);
            // The order travels as a JSON string because Bundle arguments hold the PIN screen's
            // order only in that form here.
            args.putString("jsonOrder", fragment.order.toJson().toString());
            args.putInt("stepsNumber", fragment.stepsNumber);
            prizeFragment.setArguments(args);
            fragment.getMainActivity().showWindow(prizeFragment, true);
        }else {
            fragment.numericInputView.setError(true);
            fragment.getMainActivity().keyboard.setClearAfterPress(true);
        }
    }
}
