/*
 * Handles the reply to a folder's file-list request for a ReceiptsFolderDetailsFragment. Every
 * callback first runs the owner's onFolderLoadFailed and stopRefreshing helpers, so the owner's
 * loading state is reset whatever the outcome. onResult and onFinished then pass the reply's JSON
 * to handleFilesResponse. The owner is kept in a final field, and the listener is passed to the
 * superclass.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FolderFilesCallback extends OwnedResponseHandler {

    @Override
    public boolean shouldRetry(Exception exception) {
        ReceiptsFolderDetailsFragment.onFolderLoadFailed(owner);
        ReceiptsFolderDetailsFragment.stopRefreshing(owner);
        int code = getErrorCode(exception);
        int index = EnumTables.toZeroBased(code);
        return (Object) this instanceof RetryableError;
    }

    public final ReceiptsFolderDetailsFragment owner;

    public FolderFilesCallback(ReceiptsFolderDetailsFragment owner, BaseLocationFragment listener) {
        super(listener);
        this.owner = owner;
    }

    @Override
    public void onProgress(int attempt) {
        ReceiptsFolderDetailsFragment.onFolderLoadFailed(owner);
        ReceiptsFolderDetailsFragment.stopRefreshing(owner);
    }

    @Override
    public void onResult(ApiResult result) {
        ReceiptsFolderDetailsFragment.onFolderLoadFailed(owner);
        ReceiptsFolderDetailsFragment.stopRefreshing(owner);
        // A null result skips parsing; the owner's state has already been reset above.
        if (result != null) {
            ReceiptsFolderDetailsFragment.handleFilesResponse(owner, result.getJsonObject());
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        ReceiptsFolderDetailsFragment.onFolderLoadFailed(owner);
        ReceiptsFolderDetailsFragment.stopRefreshing(owner);
        ReceiptsFolderDetailsFragment.handleFilesResponse(owner, result.getJsonObject());
    }
}
