/*
 * Delivers company shop lists to a CompanyShopsWindow. Each callback first resets the window's
 * loading state and stops its refresh. onResult passes the array to onShopsLoaded and sets
 * nearbyMode when the result came from cache. onFinished reads nearbyMode to decide between
 * reloading and passing the fresh array on.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class CompanyShopsLoadCallback extends OwnedResponseHandler {
    public final CompanyShopsWindow owner;

    public CompanyShopsLoadCallback(CompanyShopsWindow owner, BaseLocationFragment fragment) {
        super(fragment);
        this.owner = owner;
    }
    @Override
    public void onProgress(int progress) {
        CompanyShopsWindow.resetLoading(this.owner);
        CompanyShopsWindow.stopRefreshing(this.owner);
    }
    @Override
    public void onResult(ApiResult result) {
        CompanyShopsWindow.resetLoading(this.owner);
        CompanyShopsWindow.stopRefreshing(this.owner);
        // A null result leaves both the shop list and nearbyMode unchanged.
        if(result != null) {
            if(result.fromCache) {
                this.owner.nearbyMode = true;
            }
            CompanyShopsWindow.onShopsLoaded(this.owner, result.getJsonArray());
        }
    }
    @Override
    public void onFinished(ApiResult result) {
        CompanyShopsWindow.resetLoading(this.owner);
        CompanyShopsWindow.stopRefreshing(this.owner);
        // After a cached result this calls reloadShops(false) rather than showing the network
        // array. This handler never clears nearbyMode.
        if(this.owner.nearbyMode) {
            this.owner.reloadShops(false);
        }
        else {
            CompanyShopsWindow.onShopsLoaded(this.owner, result.getJsonArray());
        }
    }
    @Override
    public boolean shouldRetry(Exception error) {
        CompanyShopsWindow.resetLoading(this.owner);
        CompanyShopsWindow.stopRefreshing(this.owner);
        // The switch has only an empty default, so the mapped code does not change the outcome.
        switch(EnumTables.toZeroBased(getErrorCode(error))) {
            default: {
            }
        }
        return ((Object) this) instanceof NearbyPlacesCallback;
    }
}
