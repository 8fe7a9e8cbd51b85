/*
 * Feeds a list response into the NearbyFragment that owns it, and every callback first calls
 * resetLoading and stopRefreshing on that owner. A result from onResult that came from cache sets
 * owner.useCache, and that flag makes the later onFinished call reload(false) instead of appending
 * the array. Without a cached result, onFinished appends the shops from its own result directly.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class DashboardCallback extends OwnedResponseHandler {

    public final NearbyFragment owner;

    public DashboardCallback(NearbyFragment owner, BaseLocationFragment handlerHost) {
        super(handlerHost);
        this.owner = owner;
    }

    @Override
    public void onResult(ApiResult result) {
        NearbyFragment.resetLoading(owner);
        owner.stopRefreshing();

        // onResult may receive null, and then only the loading state above is cleared.
        if (result != null) {
            if (result.fromCache)
                owner.useCache = true;
            NearbyFragment.appendShops(owner, result.getJsonArray());
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        NearbyFragment.resetLoading(owner);
        owner.stopRefreshing();
        if (owner.useCache)
            owner.reload(false);
        else
            NearbyFragment.appendShops(owner, result.getJsonArray());
    }

    @Override
    public void onProgress(int status) {
        NearbyFragment.resetLoading(owner);
        owner.stopRefreshing();
    }

    @Override
    public boolean shouldRetry(Exception error) {
        NearbyFragment.resetLoading(owner);
        owner.stopRefreshing();

        EnumTables.toZeroBased(getErrorCode(error));

        // The retry answer depends only on whether this handler's runtime type is
        // NearbyPlacesCallback.
        return (Object) this instanceof NearbyPlacesCallback;
    }
}
