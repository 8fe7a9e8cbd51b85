/*
 * Refreshes a ShoppingListDetailsWindow from a shopping-list request. Every handler method first
 * calls the window's onLoadError. The result and finish paths pass the response's JSON object to
 * onListRefreshed, and onResult skips that call when the result is null.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class SyncCallback extends OwnedResponseHandler {
    public final ShoppingListDetailsWindow owner;

    public SyncCallback(ShoppingListDetailsWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }
    @Override
    public void onProgress(int progress) {
        ShoppingListDetailsWindow.onLoadError(this.owner);
    }
    @Override
    public void onResult(ApiResult result) {
        ShoppingListDetailsWindow.onLoadError(this.owner);
        if(result != null) {
            ShoppingListDetailsWindow.onListRefreshed(this.owner, result.getJsonObject());
        }
    }
    @Override
    public void onFinished(ApiResult apiResult) {
        ShoppingListDetailsWindow.onLoadError(this.owner);
        ShoppingListDetailsWindow.onListRefreshed(this.owner, apiResult.getJsonObject());
    }
    @Override
    public boolean shouldRetry(Exception error) {
        ShoppingListDetailsWindow.onLoadError(this.owner);
        // The error code goes through EnumTables.toZeroBased before matching, so case 289 is
        // compared with the converted value, not the raw code.
        switch(EnumTables.toZeroBased(getErrorCode(error))) {
            case 289: {
                // For this code the window shows its list-removed error and the method returns
                // true. Every other code returns true only when this handler is also a
                // NearbyPlacesCallback.
                this.owner.showListRemovedError();
                return true;
            }
            default:
                return ((Object) this) instanceof NearbyPlacesCallback;
        }
    }
}
