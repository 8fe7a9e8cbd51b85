/*
 * Feeds request outcomes into a FiltersWindow. Each hook calls finishLoading and then
 * stopRefreshIfIdle on the owner, and the result hooks pass the JSON array to showFilters.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class StatusRequestCallback extends OwnedResponseHandler {
    public final FiltersWindow owner;

    public StatusRequestCallback(FiltersWindow context, BaseLocationFragment targetFragment) {
        super(targetFragment);
        owner = context;
    }

    @Override
    public void onProgress(int requestState) {
        FiltersWindow.finishLoading(owner);
        FiltersWindow.stopRefreshIfIdle(owner);
    }

    @Override
    public void onResult(ApiResult result) {
        FiltersWindow.finishLoading(owner);
        FiltersWindow.stopRefreshIfIdle(owner);

        // A null result returns only after both loading calls, so the loading state is reset even
        // without data.
        if (result == null)
            return;

        FiltersWindow.showFilters(owner, result.getJsonArray());
    }

    @Override
    public void onFinished(ApiResult result) {
        FiltersWindow.finishLoading(owner);
        FiltersWindow.stopRefreshIfIdle(owner);

        // onFinished reads result.getJsonArray() without a null check, so it expects a result.
        FiltersWindow.showFilters(owner, result.getJsonArray());
    }

    @Override
    public boolean shouldRetry(Exception error) {
        FiltersWindow.finishLoading(owner);
        FiltersWindow.stopRefreshIfIdle(owner);

        int errorCode = getErrorCode(error);
        int code = EnumTables.toZeroBased(errorCode);

        switch (code) {
        }

        // Returns true only for an instance that is also a NearbyPlacesCallback.
        if ((Object) this instanceof NearbyPlacesCallback)
            return true;

        return false;
    }
}
