/*
 * Reports the outcome of a request to an AddReceiptFolderFragment. Every hook first calls
 * onLoadComplete on the owner, and the result hooks then pass the JSON object to
 * applyBudgetResponse. targetFragment goes to the base class constructor.
 */
package app.screens;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.json.NearbyPlacesCallback;

public class ConfigRequestCallback extends OwnedResponseHandler {
    public final AddReceiptFolderFragment owner;

    public ConfigRequestCallback(AddReceiptFolderFragment owner, BaseLocationFragment targetFragment) {
        super(targetFragment);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        AddReceiptFolderFragment.onLoadComplete(owner);
    }

    @Override
    public void onResult(ApiResult result) {
        AddReceiptFolderFragment.onLoadComplete(owner);
        // onResult skips applying on a null result, while onFinished below reads result without
        // that check, so it expects a non-null result.
        if (result != null)
            AddReceiptFolderFragment.applyBudgetResponse(owner, result.getJsonObject());
    }

    @Override
    public void onFinished(ApiResult result) {
        AddReceiptFolderFragment.onLoadComplete(owner);
        AddReceiptFolderFragment.applyBudgetResponse(owner, result.getJsonObject());
    }

    @Override
    public boolean shouldRetry(Exception error) {
        AddReceiptFolderFragment.onLoadComplete(owner);
        // Returns true only when this instance is also a NearbyPlacesCallback; otherwise each
        // error yields false.
        if ((Object) this instanceof NearbyPlacesCallback)
            return true;
        return false;
    }
}
