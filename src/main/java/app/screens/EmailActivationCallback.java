/*
 * Handles the server's answer to a request to send the registration activation email for a
 * CompleteRegistrationEmailFragment. Every callback first re-enables the host's buttons and hides
 * its error views. On a true result it opens a SuccessFragment carrying a description and the
 * action "sendActivation"; on false, or on error code 58, it shows the send-failed message.
 */
package app.screens;

import android.os.Bundle;

import app.json.RetryableError;
import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.R;

public class EmailActivationCallback extends OwnedResponseHandler {
    public final CompleteRegistrationEmailFragment host;

    public EmailActivationCallback(final CompleteRegistrationEmailFragment host,
                                   BaseLocationFragment owner) {
        super(owner);
        this.host = host;
    }

    @Override
    public boolean shouldRetry(Exception e) {
        host.setButtonsEnabled(true);
        CompleteRegistrationEmailFragment.hideErrorViews(host);

        // The error code is converted with EnumTables.toZeroBased before being compared with 58.
        if (EnumTables.toZeroBased(getErrorCode(e)) != 58) {
            return (Object) this instanceof RetryableError;
        } else {
            host.showError(host.getString(R.string.window_complete_registration_email_send_failed));
            // For this code the failure message is shown and true is returned.
            return true;
        }
    }

    @Override
    public void onProgress(int progressValue) {
        host.setButtonsEnabled(true);
        CompleteRegistrationEmailFragment.hideErrorViews(host);
    }

    @Override
    public void onFinished(ApiResult response) {
        CompleteRegistrationEmailFragment.hideErrorViews(host);
        host.setButtonsEnabled(true);

        // The result is read as a boolean; false shows the same send-failed message as error code
        // 58.
        if (response.getBoolean()) {
            // With showSteps set, windows are popped to level 1 before the success screen
            // opens. They are popped again if showWindow returns true.
            if (host.showSteps) {
                host.getMainActivity().popWindowsTo(1, true, true);
            }

            SuccessFragment completion = new SuccessFragment();
            Bundle bundle = new Bundle();
            bundle.putString("desc",
                    host.getString(R.string.window_complete_registration_email_link_send));
            // The success screen receives the text to show under "desc" and the action that led to
            // it under "action".
            bundle.putString("action", "sendActivation");
            completion.setArguments(bundle);

            if (host.getMainActivity().showWindow(completion, true)) {
                host.getMainActivity().popWindowsTo(1, true, true);
            }
        } else {
            host.showError(host.getString(R.string.window_complete_registration_email_send_failed));
        }
    }
}
