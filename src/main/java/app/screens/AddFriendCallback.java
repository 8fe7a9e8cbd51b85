/*
 * Handles the server reply to a request started from a UserChooserWindow. Every outcome first
 * clears the window's loading state. Failures with certain codes are shown in the window, and a
 * finished request closes the top window.
 */
package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import app.data.EnumTables;

public class AddFriendCallback extends OwnedResponseHandler {

    public final UserChooserWindow owner;

    public AddFriendCallback(UserChooserWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        // Loading state is cleared before the code is examined, so the window is usable again on
        // every failure path.
        UserChooserWindow.resetLoadingState(owner);

        // server error codes handled by this screen
        switch (EnumTables.toZeroBased(getErrorCode(exception))) {
            case 105:
            case 52:
            case 20:
            case 292:
                owner.setErrorMessage(exception.getMessage());
                return true;
            case 289:
                owner.showRemovedDialog();
                return true;
        }

        // Reports retryable only when this handler class also implements RetryableError.
        return this instanceof RetryableError;
    }

    @Override
    public void onProgress(int progress) {
        UserChooserWindow.resetLoadingState(owner);
    }

    @Override
    public void onFinished(ApiResult response) {
        UserChooserWindow.resetLoadingState(owner);

        owner.getMainActivity().popWindow();
    }

}
