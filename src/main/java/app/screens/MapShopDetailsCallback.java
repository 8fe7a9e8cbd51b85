/*
 * Handles the request for details of a shop chosen on the ShopMapFragment map. Every stage clears
 * the owner's pendingRequest. Progress and errors also drop lastMarker. On finish, a parsed place
 * replaces selectedShop with its summary, and the marker's info window is hidden and shown again
 * before lastMarker is cleared.
 */
package app.screens;

import app.data.EnumTables;
import app.json.RetryableError;
import app.model.Place;
import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import com.google.android.gms.maps.model.Marker;

public class MapShopDetailsCallback extends OwnedResponseHandler {
    public final ShopMapFragment owner;

    public MapShopDetailsCallback(ShopMapFragment owner, BaseLocationFragment root) {
        super(root);
        this.owner = owner;
    }

    @Override
    public void onProgress(int progress) {
        owner.pendingRequest = null;
        // Dropping lastMarker here means a later onFinished for this owner finds no marker and
        // reopens no info window.
        if (owner.lastMarker != null) {
            owner.lastMarker = null;
        }
    }

    @Override
    public boolean shouldRetry(Exception e) {
        owner.pendingRequest = null;
        if (owner.lastMarker != null) {
           owner.lastMarker = null;
        }

        // Only the default branch exists, so retry depends only on RetryableError.
        int code = EnumTables.toZeroBased(getErrorCode(e));
        switch (code) {

            default:
                return this instanceof RetryableError;
        }
    }

    @Override
    public void onFinished(ApiResult result) {
        owner.pendingRequest = null;

        try {
            Place place = Place.fromJson(result.getJsonObject());
            // A null place leaves selectedShop unchanged.
            if (place != null) owner.selectedShop = place.toSummary();
        } catch (Exception e) {
            // unreadable place data is ignored
        }

        Marker marker = owner.lastMarker;
        if (marker != null) {
            // The info window is hidden and reopened after selectedShop changes; a RemoteException
            // from the delegate is rethrown unchecked as RuntimeRemoteException.
            marker.hideInfoWindow();
            owner.lastMarker.showInfoWindow();
            // Clearing lastMarker after reopening means one response refreshes the info window
            // only once.
            owner.lastMarker = null;
        }
    }
}
