/*
 * Handles the server reply to a reset-password request made from ResetPasswordWindow, using the
 * stored pin to move the user on. Every callback first hides the window's progress and re-enables
 * its input, then success opens the phone-code window. Failures are routed by the error code after
 * EnumTables.toZeroBased.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class CompanyCallback extends OwnedResponseHandler {
    public final String pin;
    public final ResetPasswordWindow host;

    @Override
    public void onProgress(int requestId) {
        ResetPasswordWindow.hideProgress(this.host);
        ResetPasswordWindow.enableInput(this.host);
    }

    @Override
    public void onFinished(ApiResult result) {
        ResetPasswordWindow.hideProgress(this.host);
        ResetPasswordWindow.enableInput(this.host);

        ResetPasswordWindow.openPhoneCodeWindow(this.host, this.pin);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        ResetPasswordWindow.hideProgress(this.host);
        ResetPasswordWindow.enableInput(this.host);

        int errorCode = getErrorCode(e);
        switch (EnumTables.toZeroBased(errorCode)) {
            // Asks the user to complete registration and then also shows the exception's message.
            case 6:
                ResetPasswordWindow.askCompleteRegistration(this.host, this.pin);
                this.host.showErrorMessage(e.getMessage());
                return true;
            // Opens the same phone-code window as a successful reply.
            case 58:
                ResetPasswordWindow.openPhoneCodeWindow(this.host, this.pin);
                return true;
            case 100:
                this.host.showErrorMessage(e.getMessage());
                return true;
            default:
                // For any other code the result depends only on whether this handler is itself a
                // RetryableError.
                return ((Object) this instanceof RetryableError);
        }
    }

    public CompanyCallback(ResetPasswordWindow host, BaseLocationFragment owner, String pin) {
        super(owner);
        this.host = host;
        this.pin = pin;
    }
}
