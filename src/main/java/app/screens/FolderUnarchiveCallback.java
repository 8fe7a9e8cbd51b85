/*
 * Ends the folders fragment's loading state once an unarchive request answers. The fragment that
 * gets the updates is kept apart from the owner that goes to the base handler.
 */
package app.screens;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FolderUnarchiveCallback extends OwnedResponseHandler {
    public final ReceiptsFoldersFragment fragment;

    public FolderUnarchiveCallback(ReceiptsFoldersFragment f, BaseLocationFragment owner) {
        super(owner);

        this.fragment = f;
    }

    @Override
    public void onFinished(ApiResult res) {
        // Clears the loading state and refreshes the indicator, then reloads folders; progress and
        // failure only clear the state.
        fragment.isLoading = false;
        ReceiptsFoldersFragment.finishLoading(fragment);
        fragment.loadFolders(false);
    }

    @Override
    public void onProgress(int progress) {
        fragment.isLoading = false;
        ReceiptsFoldersFragment.finishLoading(fragment);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        fragment.isLoading = false;
        ReceiptsFoldersFragment.finishLoading(fragment);
        // Always returns false, so a failed unarchive is never retried.
        return false;
    }
}
