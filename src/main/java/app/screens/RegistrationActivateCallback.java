/*
 * Handles the reply to the phone-code activation of RegistrationByPhoneCodeWindow, and every
 * callback first re-enables input and hides progress. A non-empty session id clears the back stack
 * and opens a SuccessFragment. The fragment gets the completion description, the
 * completeRegistration action and the session id. An empty or null id shows the account-not-active
 * message instead.
 */
package app.screens;

import android.os.Bundle;
import android.text.TextUtils;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import pl.elnezo.tapon.mobile.R;

public class RegistrationActivateCallback extends OwnedResponseHandler {
    public final RegistrationByPhoneCodeWindow fragment;

    public RegistrationActivateCallback(final RegistrationByPhoneCodeWindow fragment,
                              final BaseLocationFragment owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    public boolean shouldRetry(final Exception ex) {
        fragment.enableInput();
        RegistrationByPhoneCodeWindow.hideProgress(fragment);

        // Code 58 shows a fixed string resource and code 77 shows the exception's own message, and
        // both return true. Any other code returns true only when this instance is a
        // RetryableError.
        final int errorCode = EnumTables.toZeroBased(getErrorCode(ex));
        switch (errorCode) {
            case 58: {
                RegistrationByPhoneCodeWindow.showInfoResource(fragment, R.string.window_registration_by_phone_code_error_aaa_or_une);
                return true;
            }

            case 77: {
                fragment.showInfo(ex.getMessage());
                return true;
            }

            default: {
                return (Object) this instanceof RetryableError;
            }
        }
    }

    @Override
    public void onProgress(final int progressPercents) {
        fragment.enableInput();
        RegistrationByPhoneCodeWindow.hideProgress(fragment);
    }

    @Override
    public void onFinished(final ApiResult result) {
        fragment.enableInput();
        RegistrationByPhoneCodeWindow.hideProgress(fragment);

        final String sessionId = result.getString();
        if (!TextUtils.isEmpty(sessionId)) {
            // The back stack is cleared before showWindow runs, so backStack holds none of the
            // earlier windows when the success window opens.
            fragment.getMainActivity().backStack.clear();
            
            final SuccessFragment window = new SuccessFragment();
            final Bundle args = new Bundle();
            final String description = fragment.getString(R.string.window_registration_by_phone_code_success_registration_completed);

            args.putString("desc", description);
            args.putString("action", "completeRegistration");
            args.putString("sessionId", sessionId);
            window.setArguments(args);
            fragment.getMainActivity().showWindow(window, true);
        } else {
            RegistrationByPhoneCodeWindow.showInfoResource(fragment, R.string.window_registration_by_phone_code_error_account_is_not_active);
        }
    }
}
