/*
 * Finishes a delete request for a ReceiptDetailsFragment's receipt by removing the local copy of
 * the file, handing a result bundle to the owner and closing the window. Each hook first calls
 * onSaveFailed on the owner.
 */
package app.screens;

import android.os.Bundle;

import java.io.File;

import app.camera.ReceiptFiles;
import app.model.StorageFile;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.json.NearbyPlacesCallback;
import pl.elnezo.tapon.mobile.MainActivity;

public class FileDeleteCallback extends OwnedResponseHandler {
    public final ReceiptDetailsFragment owner;

    public FileDeleteCallback(ReceiptDetailsFragment owner, BaseLocationFragment targetFragment) {
        super(targetFragment);
        this.owner = owner;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ReceiptDetailsFragment.onSaveFailed(owner);
        if ((Object) this instanceof NearbyPlacesCallback)
            return true;
        return false;
    }

    @Override
    public void onFinished(ApiResult result) {
        ReceiptDetailsFragment.onSaveFailed(owner);

        final MainActivity activity = owner.getMainActivity();
        final StorageFile file = owner.receiptFile;

        // Any exception while resolving or deleting the local file is ignored, so the result is
        // still reported and the window still closes.
        try {
            File storageFile = ReceiptFiles.getReceiptFile(activity, file);

            if (storageFile.exists())
                storageFile.delete();
        } catch (Exception e) {
        }

        // The bundle carries the StorageFile under "file" and true under "fileDeleted".
        // setPendingResult is called with 1 before popWindow runs.
        Bundle resultData = new Bundle();
        resultData.putSerializable("file", owner.receiptFile);
        resultData.putBoolean("fileDeleted", true);

        owner.setPendingResult(1, resultData);
        owner.getMainActivity().popWindow();
    }

    @Override
    public void onProgress(int progress) {
        ReceiptDetailsFragment.onSaveFailed(owner);
    }
}
