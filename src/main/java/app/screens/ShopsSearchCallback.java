/*
 * Handles place-search replies for a PlacesSearchWindow; each callback first clears the window's
 * loading state and stops its refresh indicator. Results, cached or final, are added through
 * PlacesSearchWindow.addShops, and a request queued during the search is sent once this one ends.
 */
package app.screens;

import app.data.EnumTables;
import app.json.NearbyPlacesCallback;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;

public class ShopsSearchCallback extends OwnedResponseHandler {
    public final PlacesSearchWindow window;

    public ShopsSearchCallback(PlacesSearchWindow searchWindow, BaseLocationFragment owner) {
        super(owner);
        window = searchWindow;
    }

    @Override
    public boolean shouldRetry(Exception exception) {
        PlacesSearchWindow.resetLoading(window);
        PlacesSearchWindow.stopRefresh(window);

        int errorCode = getErrorCode(exception);
        int errorType = EnumTables.toZeroBased(errorCode);
        return (Object) this instanceof NearbyPlacesCallback;
    }

    @Override
    public void onProgress(int status) {
        PlacesSearchWindow.resetLoading(window);
        PlacesSearchWindow.stopRefresh(window);

        if (window.pendingRequest != null) {
            if (window.getMainActivity() != null && !window.getMainActivity().paused) {
                window.currentRequest = window.pendingRequest;
                window.sendRequest(false, window.currentRequest);
            }
            window.pendingRequest = null;
        }
    }

    @Override
    public void onResult(ApiResult result) {
        PlacesSearchWindow.resetLoading(window);
        PlacesSearchWindow.stopRefresh(window);

        if (result != null) {
            if (result.fromCache) {
                window.isCache = true;
            }

            PlacesSearchWindow.addShops(window, result.getJsonArray());
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        PlacesSearchWindow.resetLoading(window);
        PlacesSearchWindow.stopRefresh(window);

        if (!window.isCache) {
            PlacesSearchWindow.addShops(window, result.getJsonArray());
        }
    }
}
