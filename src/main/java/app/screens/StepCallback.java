/*
 * Handles a step request of SetPinTelephoneWindow. Every outcome restores the input state. A
 * mapped error code of 78 shows the error message and returns true, and success opens
 * SetPinCodeFragment for the next step.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class StepCallback extends OwnedResponseHandler {

    public final SetPinTelephoneWindow owner;

    public StepCallback(SetPinTelephoneWindow appMainFragment, BaseLocationFragment baseLocationFragment) {
        super(baseLocationFragment);
        this.owner = appMainFragment;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        SetPinTelephoneWindow activity = this.owner;
        SetPinTelephoneWindow.restoreInputState(activity);

        int errorCode = getErrorCode(error);
        if (EnumTables.toZeroBased(errorCode) != 78) {
            return (Object) this instanceof RetryableError;
        }
        activity.setErrorInfo(error.getMessage());
        return true;
    }

    @Override
    public void onFinished(ApiResult result) {
        SetPinTelephoneWindow activity = this.owner;
        SetPinTelephoneWindow.restoreInputState(activity);
        // Example: with stepsNumber 4 and activeStep 2, the new window gets stepsNumber 4 and
        // activeStep 3. It is shown first, and then popWindowsTo(1, true, true) trims the stack.
        SetPinCodeFragment window = new SetPinCodeFragment();
        Bundle args = new Bundle();
        args.putInt("stepsNumber", activity.stepsNumber);
        args.putInt("activeStep", activity.activeStep + 1);
        window.setArguments(args);
        activity.getMainActivity().showWindow(window, true);
        activity.getMainActivity().popWindowsTo(1, true, true);
    }

    @Override
    public void onProgress(int total) {
        SetPinTelephoneWindow.restoreInputState(owner);
    }
}
