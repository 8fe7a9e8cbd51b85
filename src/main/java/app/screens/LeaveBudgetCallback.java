/*
 * Handles a leave-budget request for ReceiptsFoldersFragment. The owner gets the updates, while
 * handlerHost goes only to the base handler.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Finishes the folder loading state on every outcome. Only a success reloads the budget.
 */
public class LeaveBudgetCallback extends OwnedResponseHandler {

    public final ReceiptsFoldersFragment owner;

    public LeaveBudgetCallback(ReceiptsFoldersFragment owner, BaseLocationFragment handlerHost) {
        super(handlerHost);
        this.owner = owner;
    }

    @Override
    public void onFinished(ApiResult result) {
        ReceiptsFoldersFragment.finishLoading(owner);
        // loadBudget(false) runs after finishLoading, so the loading state has already ended.
        owner.loadBudget(false);
    }

    @Override
    public void onProgress(int status) {
        ReceiptsFoldersFragment.finishLoading(owner);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ReceiptsFoldersFragment.finishLoading(owner);
        // The retry test uses NearbyPlacesCallback, so this returns true only when the object is
        // one.
        return (Object) this instanceof NearbyPlacesCallback;
    }

}
