/*
 * Response handler for an ExtraIncomeWindow request. Every outcome (retry check, finish or
 * progress) clears the window's loading flag, and only a finished request reloads the income list.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class CheckCallback extends OwnedResponseHandler {

    public final ExtraIncomeWindow owner;

    public CheckCallback(ExtraIncomeWindow extraIncomeWindow, BaseLocationFragment appMainFragment) {
        super(appMainFragment);
        this.owner = extraIncomeWindow;
    }

    /**
     * The flag is reset before deciding, so the window is not left loading whatever the answer.
     */
    @Override
    public boolean shouldRetry(Exception error) {
        ExtraIncomeWindow.resetLoadingFlag(owner);
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult result) {
        ExtraIncomeWindow.resetLoadingFlag(owner);
        owner.loadIncomes();
    }

    @Override
    public void onProgress(int total) {
        ExtraIncomeWindow.resetLoadingFlag(owner);
    }
}
