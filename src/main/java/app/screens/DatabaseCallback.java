package app.screens;

import app.data.EnumTables;
import app.net.RequestCallback;
import app.net.ServerResponse;
import app.json.RetryableError;

/**
 * Callback for a ReceiptsArchiveFragment request. Every outcome first ends the folder-restore
 * state, and success reloads the archive.
 */
public class DatabaseCallback extends RequestCallback {
    public final ReceiptsArchiveFragment archiveFragment;

    public DatabaseCallback(ReceiptsArchiveFragment archiveFragment, BaseLocationFragment owner) {
        super(owner);
        this.archiveFragment = archiveFragment;
    }

    @Override // app.net.RequestCallback
    public void onProgress(int percent) {
        ReceiptsArchiveFragment.finishRestoreFolders(this.archiveFragment);
    }

    @Override // app.net.RequestCallback
    public boolean shouldRetry(Exception error) {
        ReceiptsArchiveFragment.finishRestoreFolders(this.archiveFragment);
        int errorCode = getErrorCode(error);
        // The server error code is made zero-based before it indexes the ordinal table.
        int errorCase = ReceiptsArchiveFragment.ErrorCodeIndex.serverErrorOrdinals[EnumTables.toZeroBased(errorCode)];
        return (Object) this instanceof RetryableError;
    }

    @Override // app.net.RequestCallback
    public void onFinished(ServerResponse response) {
        ReceiptsArchiveFragment.finishRestoreFolders(this.archiveFragment);
        this.archiveFragment.reloadAll(false);
    }
}
