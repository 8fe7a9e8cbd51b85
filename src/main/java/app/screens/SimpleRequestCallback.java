/*
 * Handles the reply to a request started from a ShoppingGoalCreatorWindow. Each outcome first
 * restores the form. A failure shows the exception message in the window, and a finished request
 * pops the top window.
 */
package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import pl.elnezo.tapon.mobile.MainActivity;

public class SimpleRequestCallback extends OwnedResponseHandler {

    public final ShoppingGoalCreatorWindow owner;

    public SimpleRequestCallback(ShoppingGoalCreatorWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ShoppingGoalCreatorWindow.restoreFormAfterCancel(owner);

        owner.showError(exception.getMessage());
        // Reports retryable only when this handler class also implements RetryableError.
        return this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult response) {
        ShoppingGoalCreatorWindow.restoreFormAfterCancel(owner);

        final MainActivity activity = owner.getMainActivity();
        activity.popWindow();
    }

    @Override
    public void onProgress(int progress) {
        ShoppingGoalCreatorWindow.restoreFormAfterCancel(owner);
    }

}
