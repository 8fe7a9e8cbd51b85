/*
 * Once the request made from a SetPinUserDataFragment finishes, picks the next step of the PIN
 * setup from the session's user profile and opens it. The checks run in order: a missing profile
 * or email leads to SetPinEmailWindow, a missing telephone to SetPinTelephoneWindow, a confirmed
 * telephone to EnterPinWindow, and anything else to SetPinCodeFragment with a "trigger" flag.
 * Every branch passes stepsNumber unchanged and activeStep plus one, so step 2 of 4 becomes step 3
 * of 4. Every handler method calls hideProgress first.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.UserProfile;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class StepFragmentCallback extends OwnedResponseHandler {
    public final SetPinUserDataFragment owner;

    public StepFragmentCallback(SetPinUserDataFragment owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner=owner;
    }
    @Override
    public void onProgress(int progress) {
        this.owner.hideProgress();
    }
    @Override
    public void onFinished(ApiResult apiResult) {
        BaseLocationFragment newFragment = null;
        Bundle args = null;
        this.owner.hideProgress();
        UserProfile profile=this.owner.getMainActivity().session.getUserProfile();
        // The order of checks matters: a profile that lacks both email and telephone goes to the
        // email step first.
        if(profile == null || TextUtils.isEmpty(profile.email)) {
            newFragment = new SetPinEmailWindow();
            args = new Bundle();
            args.putInt("stepsNumber", this.owner.stepsNumber);
            args.putInt("activeStep", this.owner.activeStep + 1);
        }
        else if(TextUtils.isEmpty(profile.telephone)) {
            newFragment = new SetPinTelephoneWindow();
            args = new Bundle();
            args.putInt("stepsNumber", this.owner.stepsNumber);
            args.putInt("activeStep", this.owner.activeStep + 1);
        }
        else if(profile.hasConfirmedTelephone) {
            newFragment = new EnterPinWindow();
            args = new Bundle();
            args.putInt("stepsNumber", this.owner.stepsNumber);
            args.putInt("activeStep", this.owner.activeStep + 1);
        }
        else {
            newFragment = new SetPinCodeFragment();
            args = new Bundle();
            args.putBoolean("trigger", true);
            args.putInt("stepsNumber", this.owner.stepsNumber);
            args.putInt("activeStep", this.owner.activeStep + 1);
        }
        newFragment.setArguments(args);
        // The new window is shown before popWindowsTo(1, true, true) trims the window stack.
        this.owner.getMainActivity().showWindow(newFragment, true);
        this.owner.getMainActivity().popWindowsTo(1, true, true);
    }
    @Override
    public boolean shouldRetry(Exception error) {
        this.owner.hideProgress();
        // The switch has only a default branch, so every error code reaches the same return.
        switch(EnumTables.toZeroBased(getErrorCode(error))) {
            default:
                break;
        }
        // The returned flag is true only when this handler is also a NearbyPlacesCallback
        // instance.
        return ((Object) this) instanceof NearbyPlacesCallback;
    }
}
