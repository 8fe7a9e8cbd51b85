/*
 * Every callback first resets the fragment's upload state, so the upload state is cleared whether
 * the request finished, reported progress or failed. shouldRetry shows the error message for every
 * code except 1 and returns true. onFinished picks a local image and copies it to the receipt path
 * for the returned stored file. It then either opens the folder details screen or sets a result
 * and goes back, as showFolderDetails decides.
 */
package app.screens;

import android.os.Bundle;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

import org.json.JSONObject;

import app.camera.AnalyticsLogger;
import app.camera.ReceiptFiles;
import app.data.EnumTables;
import app.json.JsonUtils;
import app.json.RetryableError;
import app.model.Folder;
import app.model.StorageFile;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import pl.elnezo.tapon.mobile.MainActivity;

/**
 * After a receipt upload or copy to storage, logs analytics for an image, keeps a local copy of
 * the image under the stored file's name, and leaves the screen.
 */
public class AddReceiptToFolderCallback extends OwnedResponseHandler
{
    public final AddReceiptFragment owner;
    public final Folder folder;

    public AddReceiptToFolderCallback(AddReceiptFragment owner, BaseLocationFragment parent, Folder folder)
    {
        super(parent);

        this.owner = owner;
        this.folder = folder;
    }

    @Override public boolean shouldRetry(Exception error)
    {
        AddReceiptFragment.resetUploadState(owner);

        // Code 1 goes on to the second switch; every other code shows the error text and returns
        // true without reaching it.
        int code = getErrorCode(error);

        switch (code)
        {
            case 1:
                break;

            default:
                owner.infoView.setText(error.getMessage());
                return true;
        }

        switch (EnumTables.toZeroBased(code))
        {
            default: return ((Object) this) instanceof RetryableError;
        }
    }

    @Override public void onProgress(int progress)
    {
        AddReceiptFragment.resetUploadState(owner);
    }

    @Override public void onFinished(ApiResult result)
    {
        AddReceiptFragment.resetUploadState(owner);

        // Analytics count only camera or shared images; a receiptFile alone does not log the
        // events.
        if (owner.file != null || owner.sharedFile != null)
        {
            AnalyticsLogger.getLogger(owner.getMainActivity()).logEvent("mint_receipt_uploaded");

            Bundle bundle = new Bundle();
            bundle.putInt("fb_level", 0);
            AnalyticsLogger.getLogger(owner.getMainActivity()).logEvent("fb_mobile_level_achieved", bundle);
        }

        // jesli zdjecie istnieje, skopiuj do lokalnego katalogu

        File receiptFile = owner.file;
        // The image is taken from file, then sharedFile, then receiptFile, whichever is first
        // non-null.
        if (receiptFile == null)
            receiptFile = owner.sharedFile;
        if (receiptFile == null)
            receiptFile = owner.receiptFile;

        if (receiptFile != null)
        {
            JSONObject json = result.getJsonObject();
            // The copy needs the stored file from the response, so an empty result object skips
            // it.
            StorageFile storedFile = JsonUtils.isEmptyObject(json)
                    ? null : new StorageFile(json);

            if (storedFile != null)
            {
                MainActivity activity = owner.getMainActivity();

                InputStream in;

                try
                {
                    File outFile = ReceiptFiles.getReceiptFile(activity, storedFile);
                    in = new FileInputStream(receiptFile);

                    // Both streams are closed whether or not the copy succeeds. Any failure,
                    // including a missing source, is dropped and the screen still moves on.
                    try (OutputStream out = new FileOutputStream(outFile)) {
                        byte[] buffer = new byte[1024];
                        int read;
                        while ((read = in.read(buffer)) > 0) {
                            out.write(buffer, 0, read);
                        }
                    }
                    finally {
                        in.close();
                    }
                }
                catch (Exception ignored)
                { }
            }
        }

        if (owner.showFolderDetails)
        {
            ReceiptsFolderDetailsFragment window = new ReceiptsFolderDetailsFragment();
            Bundle args = new Bundle();
            // The folder is passed as a Serializable, with newReceiptAdded set to true.
            args.putSerializable("folder", folder);
            args.putBoolean("newReceiptAdded", true);
            window.setArguments(args);

            // The stack is popped down to 1 only if the folder window was actually shown.
            if (owner.getMainActivity().showWindow(window, true))
            {
                owner.getMainActivity().popWindowsTo(1, true, true);
            }
        }
        else {
            // The result is set before going back, so it is in place when this screen closes.
            owner.setPendingResult(1, null);
            owner.getMainActivity().onBackPressed();
        }
    }
}
