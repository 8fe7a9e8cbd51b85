/*
 * Handles a request made for a wish in ShoppingGoalCreatorWindow, optionally followed by a photo
 * request. Each stage first calls restoreFormAfterError on the owner, and errors also show their
 * message. When uploading is set, finishing chains a second request for the same wishId. That
 * request is removePhoto when photoFile is null and uploadPhoto with the file otherwise, and
 * either is answered by a SimpleRequestCallback. Without uploading, finishing pops the current
 * window.
 */
package app.screens;

import android.view.View;

import java.io.File;
import java.util.HashMap;

import app.json.RetryableError;
import app.net.ApiClient;
import app.net.ApiRequest;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class WishPhotoCallback extends OwnedResponseHandler {

    public final ShoppingGoalCreatorWindow owner;
    public final long wishId;
    public final File photoFile;
    public final boolean uploading;

    public WishPhotoCallback(ShoppingGoalCreatorWindow owner, BaseLocationFragment root, long wishId, File photoFile, boolean uploading) {
        super(root);
        this.owner = owner;
        this.wishId = wishId;
        this.photoFile = photoFile;
        this.uploading = uploading;
    }

    @Override
    public void onProgress(int progress) {
        ShoppingGoalCreatorWindow.restoreFormAfterError(owner);
    }

    @Override
    public boolean shouldRetry(Exception e) {
        ShoppingGoalCreatorWindow.restoreFormAfterError(owner);
        owner.showError(e.getMessage());
        // The error text is always shown; the return value depends only on whether this instance
        // implements RetryableError.
        return this instanceof RetryableError;
    }

    @Override
    public void onFinished(ApiResult result) {
       ShoppingGoalCreatorWindow.restoreFormAfterError(owner);
        // When uploading is false, the else branch pops the window and no photo request is sent.
        if (uploading) {
            // Progress is shown and the form disabled again right after restoreFormAfterError, so
            // the form stays locked while the chained request runs.
            owner.progressBar.setVisibility(View.VISIBLE);
            owner.setFormEnabled(false);
            // no file means the current photo should be removed
            if (photoFile == null) {
                ApiClient client = owner.getMainActivity().requestQueue;
                HashMap<String, String> params = new HashMap<>();
                // The wish id is sent as its decimal string, e.g. 42 becomes "42".
                params.put("id", String.valueOf(wishId));
                // The owner is passed as both arguments of SimpleRequestCallback; the two null
                // arguments leave this request without an attached file.
                client.executeAsync(new ApiRequest("Account/Wish/removePhoto", params, null, null), new SimpleRequestCallback(owner, owner));
            } else {
                ApiClient client = owner.getMainActivity().requestQueue;
                HashMap<String, String> params = new HashMap<>();
                params.put("id", String.valueOf(wishId));
                client.executeAsync(new ApiRequest("Account/Wish/uploadPhoto", params, null, photoFile), new SimpleRequestCallback(owner, owner));
            }
        }
        else owner.getMainActivity().popWindow();
    }
}
