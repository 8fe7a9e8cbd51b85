/*
 * Handles the reply for the share window's request, re-enabling its confirm control first at every
 * callback. After the error is mapped through EnumTables.toZeroBased, code 20 returns false, and
 * code 289 shows the removed-list dialog and returns true. Other codes return true only if this
 * handler is a RetryableError. On success the share settings are sent.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ErrorCallbackWithRetry extends OwnedResponseHandler {

    public final ShoppingListShareWindow fragment;

    public ErrorCallbackWithRetry(ShoppingListShareWindow fragment, BaseLocationFragment owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    public void onProgress(int progress) {
        ShoppingListShareWindow.unlockConfirm(fragment);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ShoppingListShareWindow.unlockConfirm(fragment);
        int code = getErrorCode(exception);

        switch (EnumTables.toZeroBased(code)) {

            default: {
                return (this instanceof RetryableError);
            }

            case 20:
                return false;

            case 289:
                fragment.showListRemovedDialog();
                return true;
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        ShoppingListShareWindow.unlockConfirm(fragment);
        fragment.sendShareSettings();
    }
}
