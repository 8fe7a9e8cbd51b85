/*
 * Handles the response to a reset-password link request for ResetPasswordWindow. Every outcome
 * first hides progress and re-enables input on the owner. Success shows the email link dialog for
 * the login. Errors are told apart by their code after EnumTables.toZeroBased, and each code
 * handled below returns true.
 */
package app.screens;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.data.EnumTables;
import app.json.RetryableError;

public class ResetPasswordLinkCallback extends OwnedResponseHandler {

    public final ResetPasswordWindow owner;
    public final String login;

    /**
     * Constructor
     * @param owner owner screen
     * @param parent parent owner
     * @param login the login
     */
    public ResetPasswordLinkCallback(ResetPasswordWindow owner, BaseLocationFragment parent, String login) {
        super(parent);
        this.owner = owner;
        this.login = login;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ResetPasswordWindow.hideProgress(owner);
        ResetPasswordWindow.enableInput(owner);
        // Code 104 only shows the message; 6 asks to complete registration for the login and shows
        // the message; 58 shows the email link dialog, as on success.
        switch (EnumTables.toZeroBased(getErrorCode(error))) {
            case 104:
                owner.showErrorMessage(error.getMessage());
                return true;
            case 6:
                ResetPasswordWindow.askCompleteRegistration(owner, login);
                owner.showErrorMessage(error.getMessage());
                return true;
            case 58:
                ResetPasswordWindow.showEmailLinkDialog(owner, login);
                return true;
        }
        // unknown error
        return this instanceof RetryableError;
    }

    @Override
    public void onProgress(int code) {
        ResetPasswordWindow.hideProgress(owner);
        ResetPasswordWindow.enableInput(owner);
    }

    @Override
    public void onFinished(ApiResult result) {
        ResetPasswordWindow.hideProgress(owner);
        ResetPasswordWindow.enableInput(owner);
        ResetPasswordWindow.showEmailLinkDialog(owner, login);
    }
}
