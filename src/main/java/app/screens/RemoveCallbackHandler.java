/*
 * Response handler for a ReceiptsFoldersFragment request. Every outcome clears isLoading and calls
 * finishLoading, and success also reloads data with loadBudget(false). shouldRetry returns true
 * only when this object is also a NearbyPlacesCallback.
 */
package app.screens;

import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class RemoveCallbackHandler extends OwnedResponseHandler {
    public final ReceiptsFoldersFragment fragment;

    public RemoveCallbackHandler(ReceiptsFoldersFragment fragment, BaseLocationFragment owner) {
        super(owner);
        this.fragment = fragment;
    }

    @Override
    public boolean shouldRetry(Exception e) {
        fragment.isLoading = false;
        ReceiptsFoldersFragment.finishLoading(fragment);
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onProgress(int progress) {
        fragment.isLoading = false;
        ReceiptsFoldersFragment.finishLoading(fragment);
    }

    @Override
    public void onFinished(ApiResult result) {
        fragment.isLoading = false;
        ReceiptsFoldersFragment.finishLoading(fragment);
        fragment.loadBudget(false);
    }
}
