/*
 * Connects an asynchronous API response to ReceiptsArchiveFragment through three
 * OwnedResponseHandler hooks. The owner fragment goes to the superclass, and the archive fragment
 * is kept here so the hooks can update it.
 */
package app.screens;

import app.data.EnumTables;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;
import app.json.RetryableError;

/**
 * Callback for a ReceiptsArchiveFragment request. Every outcome first ends the folder-remove
 * state, and success reloads the archive.
 */
public class FoldersRemoveCallback extends OwnedResponseHandler {
    public final ReceiptsArchiveFragment archiveFragment;

    /**
     * owner goes to OwnedResponseHandler, while archiveFragment is the screen these hooks act on.
     */
    public FoldersRemoveCallback(ReceiptsArchiveFragment archiveFragment, BaseLocationFragment owner) {
        super(owner);
        this.archiveFragment = archiveFragment;
    }

    @Override // app.net.OwnedResponseHandler
    public void onProgress(int percent) {
        ReceiptsArchiveFragment.finishRestoreFolders(this.archiveFragment);
    }

    @Override // app.net.OwnedResponseHandler
    public boolean shouldRetry(Exception error) {
        ReceiptsArchiveFragment.finishRestoreFolders(this.archiveFragment);
        // The error code comes from the superclass helper and is mapped through
        // EnumTables.toZeroBased.
        int errorCode = getErrorCode(error);
        int errorCase = EnumTables.toZeroBased(errorCode);
        return (Object) this instanceof RetryableError;
    }

    @Override // app.net.OwnedResponseHandler
    public void onFinished(ApiResult response) {
        ReceiptsArchiveFragment.finishRestoreFolders(this.archiveFragment);
        // Reloading runs after finishRestoreFolders, so the remove state is cleared before the
        // archive fetches again.
        this.archiveFragment.reloadAll(false);
    }
}
