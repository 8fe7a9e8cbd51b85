/*
 * Response handler for ReceiptsFoldersFragment. A finished request clears isLoading, resets the
 * loading state and reloads the folder list with loadFolders(false). Errors and progress updates
 * only clear the flag and reset the state.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ReceiptsLoadCallback extends OwnedResponseHandler {
    public final ReceiptsFoldersFragment owner;

    @Override
    public void onFinished(ApiResult result) {
        owner.isLoading = false;

        ReceiptsFoldersFragment.resetLoadingState(owner);
        owner.loadFolders(false);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        owner.isLoading = false;
        ReceiptsFoldersFragment.resetLoadingState(owner);
        // Retries only when the runtime object is also a NearbyPlacesCallback.
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onProgress(int result) {
        owner.isLoading = false;
        ReceiptsFoldersFragment.resetLoadingState(owner);
    }

    public ReceiptsLoadCallback(ReceiptsFoldersFragment fragment, BaseLocationFragment parentFragment) {
        super(parentFragment);
        owner = fragment;
    }
}
