/*
 * Passes request outcomes to ReceiptsFoldersFragment's static helpers. Each hook that gets a
 * result hands its JSON object to applyBudgetResponse.
 */
package app.screens;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Loads the extended budget for ReceiptsFoldersFragment. Every outcome first hides the header
 * progress and the refresh indicator; a budget response then goes on to load the folders.
 */
public class BudgetLoadCallback extends OwnedResponseHandler {
    public final ReceiptsFoldersFragment owner;

    public BudgetLoadCallback(ReceiptsFoldersFragment owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        ReceiptsFoldersFragment.hideHeaderProgress(owner);
        ReceiptsFoldersFragment.hideRefreshIndicator(owner);
    }

    @Override
    public void onResult(ApiResult result) {
        ReceiptsFoldersFragment.hideHeaderProgress(owner);
        ReceiptsFoldersFragment.hideRefreshIndicator(owner);
        // A null result leaves the current budget as it is. onFinished below reads its result
        // without this check.
        if (result != null) {
            ReceiptsFoldersFragment.applyBudgetResponse(owner, result.getJsonObject());
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        ReceiptsFoldersFragment.hideHeaderProgress(owner);
        ReceiptsFoldersFragment.hideRefreshIndicator(owner);
        ReceiptsFoldersFragment.applyBudgetResponse(owner, result.getJsonObject());
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ReceiptsFoldersFragment.hideHeaderProgress(owner);
        ReceiptsFoldersFragment.hideRefreshIndicator(owner);
        // The views are reset first. The retry decision is then left to OwnedResponseHandler
        // instead of being made here.
        return super.shouldRetry(error);
    }
}
