/*
 * Handles the response of a phone-confirmation request made for a company's program. Progress and
 * error callbacks both hide the owner's small progress bar. shouldRetry returns true only when
 * this instance is a NearbyPlacesCallback. On success, it opens EditLoginConfirmPhoneWindow,
 * filled with the session's phone number and the owner's company name.
 */
package app.screens;

import android.os.Bundle;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.model.UserProfile;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class PhoneConfirmCallback extends OwnedResponseHandler {
    public final PhoneConfirmFragment owner;

    public PhoneConfirmCallback(PhoneConfirmFragment owner, BaseLocationFragment parentFragment) {
        super(parentFragment);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progressItem) {
        PhoneConfirmFragment.hideSmallProgress(owner);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        PhoneConfirmFragment.hideSmallProgress(owner);

        final int errorCode = getErrorCode(e);
        switch (EnumTables.toZeroBased(errorCode)) {
            case 1:
                break;
        }
        if ((Object) this instanceof NearbyPlacesCallback) {
            return true;
        }
        return false;
    }

    @Override
    public void onFinished(final ApiResult result) {
        PhoneConfirmFragment.hideSmallProgress(owner);
        // Stays empty when the session has no user profile, so the next window gets "" rather than
        // a missing key.
        String phoneNumber = "";
        final UserProfile profile = owner.getMainActivity().session.getUserProfile();
        if (profile != null) {
            phoneNumber = profile.telephone;
        }

        final EditLoginConfirmPhoneWindow next = new EditLoginConfirmPhoneWindow();

        final Bundle arg = new Bundle();
        arg.putString("action", "actionConfirmPhoneForJoinProgram");
        arg.putString("telephone", phoneNumber);
        arg.putString("company", owner.companyName);
        // Both values are 2: the next window is shown as step 2 of 2.
        arg.putInt("stepsNumber", 2);
        arg.putInt("activeStep", 2);

        next.setArguments(arg);
        // The window stack is trimmed only when showWindow reports that the new window was shown.
        if (owner.getMainActivity().showWindow(next, true)) {
            owner.getMainActivity().popWindowsTo(1, true, true);
        }
    }
}
