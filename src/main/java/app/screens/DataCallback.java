/*
 * Handles the suggestions search for a ShoppingListDetailsWindow, and each callback starts by
 * calling onSearchFinished on the owner. Finished results, and non-null plain results, pass their
 * JSON array to onSuggestionsLoaded. onProgress sends a queued loadRequest as the new
 * searchRequest with a fresh DataCallback. The request is sent only while the activity exists and
 * is not paused.
 */
package app.screens;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import app.json.RetryableError;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class DataCallback extends OwnedResponseHandler {

    public final ShoppingListDetailsWindow owner;

    public DataCallback(ShoppingListDetailsWindow owner, BaseLocationFragment ownerFragment) {
        super(ownerFragment);
        this.owner = owner;
    }

    @Override
    public void onFinished(@NonNull ApiResult result) {
        ShoppingListDetailsWindow.onSearchFinished(owner);
        ShoppingListDetailsWindow.onSuggestionsLoaded(owner, result.getJsonArray());
    }

    @Override
    public void onResult(@Nullable ApiResult result) {
        ShoppingListDetailsWindow.onSearchFinished(owner);
        // onResult may receive null, and then only the search-finished step runs.
        if (result != null) {
            ShoppingListDetailsWindow.onSuggestionsLoaded(owner, result.getJsonArray());
        }
    }

    @Override
    public void onProgress(int httpResponseCode) {
        ShoppingListDetailsWindow.onSearchFinished(owner);
        if (owner.loadRequest != null) {

            if (owner.getMainActivity() != null && !owner.getMainActivity().paused) {

                owner.searchRequest = owner.loadRequest;
                owner.showWindowProgress();
                owner.getMainActivity().requestQueue.executeAsync(owner.searchRequest, new DataCallback(owner, owner));
            }
            // The pending request is dropped even when it was not sent, so a paused or missing
            // activity loses it and it is not sent later.
            owner.loadRequest = null;
        }
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        ShoppingListDetailsWindow.onSearchFinished(owner);
        return (Object) this instanceof RetryableError;
    }
}
