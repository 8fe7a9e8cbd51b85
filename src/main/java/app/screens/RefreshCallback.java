/*
 * Handles the reply to a request from an EditUserDataWindow. Every callback re-enables the
 * window's form, and only a finished response closes the window with popWindow.
 */
package app.screens;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class RefreshCallback extends OwnedResponseHandler {

    public final EditUserDataWindow owner;

    public RefreshCallback(EditUserDataWindow owner, BaseLocationFragment target) {
        super(target);
        this.owner = owner;
    }

    @Override
    public void onFinished(ApiResult response) {
        EditUserDataWindow.enableForm(owner);

        // Progress and error callbacks leave the window open with its form usable, so the user can
        // try again.
        owner.getMainActivity().popWindow();
    }

    @Override
    public void onProgress(int secondsToRetry) {
        EditUserDataWindow.enableForm(owner);
    }

    @Override
    public boolean shouldRetry(Exception ex) {
        EditUserDataWindow.enableForm(owner);

        getErrorCode(ex);

        return this instanceof RetryableError;
    }
}
