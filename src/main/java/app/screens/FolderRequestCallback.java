/*
 * Handles the reply to the folder-list request for a ReceiptsFoldersFragment. Each callback first
 * calls the owner's finishLoading. onResult and onFinished pass the reply's JSON to
 * handleFoldersResponse, and onResult does so only for a non-null result. On an error, shouldRetry
 * also resets the owner's loading state.
 */
package app.screens;

import app.data.EnumTables;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FolderRequestCallback extends OwnedResponseHandler {

    public final ReceiptsFoldersFragment owner;

    public FolderRequestCallback(ReceiptsFoldersFragment owner, BaseLocationFragment listener) {
        super(listener);
        this.owner = owner;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ReceiptsFoldersFragment.finishLoading(owner);
        ReceiptsFoldersFragment.resetLoadingState(owner);
        int code = getErrorCode(exception);
        int index = EnumTables.toZeroBased(code);
        // Returns true for every exception.
        return true;
    }

    @Override
    public void onProgress(int attempt) {
        ReceiptsFoldersFragment.finishLoading(owner);
    }

    @Override
    public void onResult(ApiResult result) {
        ReceiptsFoldersFragment.finishLoading(owner);
        if (result != null) {
            ReceiptsFoldersFragment.handleFoldersResponse(owner, result.getJsonObject());
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        ReceiptsFoldersFragment.finishLoading(owner);
        ReceiptsFoldersFragment.handleFoldersResponse(owner, result.getJsonObject());
    }
}
