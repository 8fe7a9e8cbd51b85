/*
 * Handles the outcome of a budget removal request for a ReceiptsFoldersFragment, resetting its
 * loading state through the static helper in each of the three callbacks.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Loading state is reset on every outcome. Only success reloads the budget, with
 * loadBudget(false).
 */
public class RemoveBudgetCallback extends OwnedResponseHandler {
    public final ReceiptsFoldersFragment owner;

    public RemoveBudgetCallback(ReceiptsFoldersFragment dialog, BaseLocationFragment fragment) {
        super(fragment);
        owner = dialog;
    }

    @Override
    public boolean shouldRetry(Exception e) {
        ReceiptsFoldersFragment.resetLoadingState(owner);
        // No error code is read here. The answer depends only on whether this instance is a
        // RetryableError.
        return this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult json) {
        ReceiptsFoldersFragment.resetLoadingState(owner);
        owner.loadBudget(false);
    }

    @Override
    public void onProgress(int errorCode) {
        ReceiptsFoldersFragment.resetLoadingState(owner);
    }

}
