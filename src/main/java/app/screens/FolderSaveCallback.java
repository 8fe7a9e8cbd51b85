/*
 * Handles the save request of ReceiptsSelectFolderWindow. Every outcome stops the window's refresh
 * indicator, and on success the chosen folder is returned as a pending result and the window is
 * closed.
 */
package app.screens;

import android.os.Bundle;

import app.json.RetryableError;
import app.model.Folder;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class FolderSaveCallback extends OwnedResponseHandler {

    public final ReceiptsSelectFolderWindow owner;
    public final Folder resultFolder;

    public FolderSaveCallback(ReceiptsSelectFolderWindow owner, BaseLocationFragment base, Folder resultFolder) {
        super(base);
        this.owner = owner;
        this.resultFolder = resultFolder;
    }

    @Override
    public boolean shouldRetry(Exception error) {
        ReceiptsSelectFolderWindow.stopRefreshing(owner);
        return (Object) this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult result) {
        ReceiptsSelectFolderWindow activity = this.owner;
        ReceiptsSelectFolderWindow.stopRefreshing(activity);
        // The folder goes back under the key resultFolder with result code 1. It is stored before
        // popWindow so the result is already set when the window leaves.
        Bundle bundle = new Bundle();
        bundle.putSerializable("resultFolder", resultFolder);
        activity.setPendingResult(1, bundle);
        activity.getMainActivity().popWindow();
    }

    @Override
    public void onProgress(int total) {
        ReceiptsSelectFolderWindow.stopRefreshing(owner);
    }
}
