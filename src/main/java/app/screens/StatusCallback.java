/*
 * Applies a folders JSON reply to a BudgetCreatorFragment, and each callback first calls
 * onBudgetLoadFailed on the owner. onResult may get a null result, and then only that first call
 * runs. onFinished always applies the JSON object.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class StatusCallback extends OwnedResponseHandler {

    public final BudgetCreatorFragment owner;

    public StatusCallback(BudgetCreatorFragment owner, BaseLocationFragment handlerHost) {
        super(handlerHost);
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult result) {
        BudgetCreatorFragment.onBudgetLoadFailed(owner);
        if (result != null)
            BudgetCreatorFragment.applyFoldersJson(owner, result.getJsonObject());
    }

    @Override
    public void onFinished(ApiResult result) {
        BudgetCreatorFragment.onBudgetLoadFailed(owner);
        BudgetCreatorFragment.applyFoldersJson(owner, result.getJsonObject());
    }

    @Override
    public void onProgress(int status) {
        BudgetCreatorFragment.onBudgetLoadFailed(owner);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        BudgetCreatorFragment.onBudgetLoadFailed(owner);

        EnumTables.toZeroBased(getErrorCode(error));

        return (Object) this instanceof NearbyPlacesCallback;
    }

}
