/*
 * Handles the reply to the password step of CompleteRegistrationPasswordWindow, and every path
 * first re-enables inputs and hides progress. A non-empty session id clears backStack and opens a
 * SuccessFragment. The fragment carries the completion text, the completeRegistration action and
 * the session id. An empty id writes the account-not-active message into the form's error text.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class RegistrationPasswordCallback extends OwnedResponseHandler {

    public final CompleteRegistrationPasswordWindow window;

    public RegistrationPasswordCallback(CompleteRegistrationPasswordWindow parentWindow, BaseLocationFragment adapterWindow) {
        super(adapterWindow);
        this.window = parentWindow;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        this.window.enableInputs();
        CompleteRegistrationPasswordWindow.hideProgress(this.window);
        // Both listed codes count as handled and return true. Any other code returns true only
        // when this instance is a RetryableError.
        int errorCode = EnumTables.toZeroBased(this.getErrorCode(error));
        // these server errors are shown inline on the form
        if (errorCode == 58 || errorCode == 77) {
            this.window.setErrorText(error.getMessage());
            return true;
        } else {
            return (Object) this instanceof RetryableError;
        }
    }

    @Override
    public void onProgress(int progress) {
        // Progress only restores the form and reads no result.
        this.window.enableInputs();
        CompleteRegistrationPasswordWindow.hideProgress(this.window);
    }

    @Override
    public void onFinished(ApiResult value) {
        this.window.enableInputs();
        CompleteRegistrationPasswordWindow.hideProgress(this.window);
        String sessionId = value.getString();
        if (!TextUtils.isEmpty(sessionId)) {
            // backStack is emptied before the success window opens, so none of the registration
            // windows remain in it.
            this.window.getMainActivity().backStack.clear();
            SuccessFragment successFragment = new SuccessFragment();
            Bundle params = new Bundle();
            params.putString("desc", this.window.getString( R.string.window_complete_registration_password_success_registration_completed));
            params.putString("action", "completeRegistration");
            params.putString("sessionId", sessionId);
            successFragment.setArguments(params);
            this.window.getMainActivity().showWindow(successFragment, true);
        } else {
            this.window.setErrorText(this.window.getString(R.string.window_complete_registration_password_error_account_is_not_active));
        }
    }
}
