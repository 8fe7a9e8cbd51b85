/*
 * Response handler for a BudgetCreatorFragment load. Each callback first calls
 * onFoldersSavedFailed on the owner. Both onResult and onFinished pass the returned JSON object to
 * applyBudgetJson, so a cached result and a network result fill the creator the same way.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class BudgetCreatorLoadCallback extends OwnedResponseHandler {
    public final BudgetCreatorFragment owner;

    public BudgetCreatorLoadCallback(BudgetCreatorFragment dialog, BaseLocationFragment fragment) {
        super(fragment);
        owner = dialog;
    }

    @Override
    public boolean shouldRetry(Exception e) {
        BudgetCreatorFragment.onFoldersSavedFailed(owner);
        // The switch has only a default branch, so every mapped error code returns the same type
        // check.
        switch (EnumTables.toZeroBased(getErrorCode(e))) {
            default:
                return this instanceof RetryableError;
        }
    }

    @Override
    public void onResult(ApiResult json) {
        BudgetCreatorFragment.onFoldersSavedFailed(owner);

        // onResult tolerates a null result; onFinished reads it without a check.
        if (json != null) {
            BudgetCreatorFragment.applyBudgetJson(owner, json.getJsonObject());
        }
    }

    @Override
    public void onFinished(ApiResult json) {
        BudgetCreatorFragment.onFoldersSavedFailed(owner);
        BudgetCreatorFragment.applyBudgetJson(owner, json.getJsonObject());

    }

    @Override
    public void onProgress(int errorCode) {
        BudgetCreatorFragment.onFoldersSavedFailed(owner);
    }

}
