/*
 * Handles a request for ReceiptsFoldersFragment. Every outcome clears isLoading and calls
 * finishLoading, and only a finished request then reloads the folders with loadFolders(false).
 */
package app.screens;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class RequestCallback extends OwnedResponseHandler {

    public final ReceiptsFoldersFragment owner;

    public RequestCallback(ReceiptsFoldersFragment appMainFragment, BaseLocationFragment baseLocationFragment) {
        super(baseLocationFragment);
        this.owner = appMainFragment;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ReceiptsFoldersFragment activity = this.owner;
        // The flag is cleared here too, so a failed request does not leave the fragment loading.
        activity.isLoading = false;
        ReceiptsFoldersFragment.finishLoading(activity);
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult result) {
        ReceiptsFoldersFragment activity = this.owner;
        activity.isLoading = false;
        ReceiptsFoldersFragment.finishLoading(activity);
        activity.loadFolders(false);
    }

    @Override
    public void onProgress(int total) {
        ReceiptsFoldersFragment activity = this.owner;
        activity.isLoading = false;
        ReceiptsFoldersFragment.finishLoading(activity);
    }
}
