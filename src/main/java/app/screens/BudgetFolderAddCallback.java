/*
 * Response handler for adding a receipts folder to the extended budget, acting on the owning
 * ReceiptsFolderDetailsFragment. A finished response clears the fragment's loading flag, stops its
 * refresh spinner and marks the folder as in the budget. The error and progress callbacks only
 * clear the flag and stop refreshing.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class BudgetFolderAddCallback extends OwnedResponseHandler {
    public final ReceiptsFolderDetailsFragment owner;

    @Override
    public void onFinished(ApiResult result) {
        // Clears the flag first, then stops the refresh spinner, marks the folder as in the budget and
        // shows the budget.
        owner.loading = false;

        owner.swipeRefresh.setRefreshing(false);
        owner.folder.isInExtendedBudget = true;
        owner.setBudgetVisibility(true);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        owner.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(owner);
        // Asks for a retry only when the runtime object is also a NearbyPlacesCallback.
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onProgress(int progress) {
        owner.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(owner);
    }

    public BudgetFolderAddCallback(ReceiptsFolderDetailsFragment fragment, BaseLocationFragment ctx) {
        super(ctx);
        owner = fragment;
    }
}
