/*
 * Handles the reply to a password reset by phone. A non-empty session id opens a SuccessFragment
 * carrying the success text, the action name and the session id. An empty one hides the progress,
 * re-enables the inputs and marks the repeat-password field as wrong. onProgress and shouldRetry
 * also hide the progress and re-enable the inputs, and shouldRetry shows the server message for
 * codes 58 and 77.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

import pl.elnezo.tapon.mobile.R;

public class ResetPasswordCallback extends OwnedResponseHandler {

    public final ResetPasswordByPhonePasswordWindow owner;

    public ResetPasswordCallback(ResetPasswordByPhonePasswordWindow owner, BaseLocationFragment handlerHost) {
        super(handlerHost);
        this.owner = owner;
    }

    @Override
    public void onFinished(ApiResult result) {
        String sessionId = result.getString();
        if (!TextUtils.isEmpty(sessionId)) {
            SuccessFragment fragment = new SuccessFragment();
            Bundle args = new Bundle();
            args.putString("desc", owner.getString(R.string.window_reset_password_by_phone_password_success_reset_completed));
            args.putString("action", "resetPasswordByPhone");
            args.putString("sessionId", sessionId);
            fragment.setArguments(args);
            // The windows are popped back to 1 only when showWindow reports that the success
            // window was shown.
            if (owner.getMainActivity().showWindow(fragment, true))
                owner.getMainActivity().popWindowsTo(1, true, true);
        }
        else {
            ResetPasswordByPhonePasswordWindow.hideProgress(owner);
            owner.enableInputs();
            owner.repeatPasswordInput.setError(true);
        }
    }

    @Override
    public void onProgress(int status) {
        ResetPasswordByPhonePasswordWindow.hideProgress(owner);
        owner.enableInputs();
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ResetPasswordByPhonePasswordWindow.hideProgress(owner);
        owner.enableInputs();
        switch (EnumTables.toZeroBased(getErrorCode(error))) {
            case 58:
            case 77:
                owner.showError(error.getMessage());
                return true;
            default:
                break;
        }
        // Codes other than 58 and 77 fall through to the shared default answer.
        return (Object) this instanceof NearbyPlacesCallback;
    }

}
