/*
 * Handles an unarchive request for ReceiptsFolderDetailsFragment. Each outcome clears loading,
 * stops the refresh indicator and hides progress, and a finished request then reloads the folder
 * history.
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class UnarchiveFilesCallback extends OwnedResponseHandler {

    public final ReceiptsFolderDetailsFragment owner;

    public UnarchiveFilesCallback(ReceiptsFolderDetailsFragment appMainFragment, BaseLocationFragment baseLocationFragment) {
        super(baseLocationFragment);
        this.owner = appMainFragment;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ReceiptsFolderDetailsFragment activity = this.owner;
        activity.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(activity);
        activity.hideProgress();
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult result) {
        ReceiptsFolderDetailsFragment activity = this.owner;
        activity.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(activity);
        activity.hideProgress();
        // The history reload comes after loading is cleared and the indicators are hidden.
        ReceiptsFolderDetailsFragment.loadFolderHistory(activity);
    }

    @Override
    public void onProgress(int total) {
        ReceiptsFolderDetailsFragment activity = this.owner;
        activity.loading = false;
        ReceiptsFolderDetailsFragment.stopRefreshing(activity);
        activity.hideProgress();
    }
}
