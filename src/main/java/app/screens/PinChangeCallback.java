/*
 * Handles the response to a PIN-change code request from SetPinCodeFragment. Each hook returns the
 * owner to its input state. A finished request sets codeWasSent and, when showSuccess was true,
 * opens SuccessFragment with the code-sent text. An error that maps to zero-based code 78 puts the
 * server message into the owner's error text and returns true.
 */
package app.screens;

import android.os.Bundle;

import pl.elnezo.tapon.mobile.R;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.data.EnumTables;
import app.json.NearbyPlacesCallback;

public class PinChangeCallback extends OwnedResponseHandler {
    public final SetPinCodeFragment owner;
    public final boolean showSuccess;

    public PinChangeCallback(SetPinCodeFragment owner, BaseLocationFragment targetFragment, boolean showSuccess) {
        super(targetFragment);
        this.owner = owner;
        this.showSuccess = showSuccess;
    }

    @Override
    public void onProgress(int progress) {
        SetPinCodeFragment.showInputState(owner);
    }

    @Override
    public void onFinished(ApiResult result) {
        SetPinCodeFragment.showInputState(owner);
        // codeWasSent is set whether or not the success window is shown.
        owner.codeWasSent = true;

        if (showSuccess) {
            SuccessFragment fragment = new SuccessFragment();
            Bundle arguments = new Bundle();
            // SuccessFragment gets only two arguments: the action key and a desc string read from
            // resources through the owner.
            arguments.putString("action", "sendPinChangeCode");

            arguments.putString("desc", owner.getString(R.string.window_set_pin_code_success_code_send));
            fragment.setArguments(arguments);
            owner.getMainActivity().showWindow(fragment, true);
        }
    }

    @Override
    public boolean shouldRetry(Exception error) {
        SetPinCodeFragment.showInputState(owner);
        int errorCode = getErrorCode(error);
        int code = EnumTables.toZeroBased(errorCode);
        switch (code) {
            case 78: {
                owner.setErrorText(error.getMessage());
                return true;
            }
        }
        // For codes other than 78, returns true only for an instance that is also a
        // NearbyPlacesCallback.
        if ((Object) this instanceof NearbyPlacesCallback)
            return true;
        return false;
    }
}
