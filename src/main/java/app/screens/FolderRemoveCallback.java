/*
 * After a folder removal request succeeds, collects the storage files of every date group in the
 * owner's filesGroups, deletes those receipts through ReceiptFiles.deleteReceipts and pops the
 * window. The error and progress paths do nothing beyond the shared owner call.
 */
package app.screens;

import androidx.annotation.NonNull;

import java.util.ArrayList;

import app.camera.ReceiptFiles;
import app.json.RetryableError;
import app.model.DateRecord;
import app.model.StorageFile;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

/**
 * Response handler for a folder removal. It calls onBudgetFailed on every outcome, including
 * success.
 */
public class FolderRemoveCallback extends OwnedResponseHandler {
    public final ReceiptsFolderDetailsFragment owner;

    public FolderRemoveCallback(ReceiptsFolderDetailsFragment owner, BaseLocationFragment ownerFragment) {
        super(ownerFragment);
        this.owner = owner;
    }

    @Override
    public void onFinished(@NonNull ApiResult result) {
        ReceiptsFolderDetailsFragment.onBudgetFailed(owner);

        // Files from all groups are gathered into one list, so deleteReceipts is called once for
        // the whole folder.
        final ArrayList<StorageFile> files = new ArrayList<>();
        for (DateRecord record : owner.filesGroups) {
            files.addAll(record.files);
        }
        ReceiptFiles.deleteReceipts(owner.getMainActivity(), files);
        // The window is popped only after deleteReceipts has been called.
        owner.getMainActivity().popWindow();
    }

    @Override
    public void onProgress(int httpResponseCode) {
        ReceiptsFolderDetailsFragment.onBudgetFailed(owner);
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ReceiptsFolderDetailsFragment.onBudgetFailed(owner);
        return (Object) this instanceof RetryableError;
    }
};
