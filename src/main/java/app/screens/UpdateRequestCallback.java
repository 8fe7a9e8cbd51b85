/*
 * Delivers loyalty card data to a LoyaltyCardsWindow: each hook calls finishCardsLoading, and the
 * result hooks pass the JSON array to applyCards.
 */
package app.screens;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.json.NearbyPlacesCallback;

public class UpdateRequestCallback extends OwnedResponseHandler {
    public final LoyaltyCardsWindow owner;

    public UpdateRequestCallback(LoyaltyCardsWindow context, BaseLocationFragment targetFragment) {
        super(targetFragment);
        owner = context;
    }

    @Override
    public void onProgress(int progress) {
        LoyaltyCardsWindow.finishCardsLoading(owner);
    }

    @Override
    public void onResult(ApiResult result) {
        LoyaltyCardsWindow.finishCardsLoading(owner);
        // onResult skips applyCards on a null result; onFinished reads the array without that
        // check.
        if (result != null)
            LoyaltyCardsWindow.applyCards(owner, result.getJsonArray());
    }

    @Override
    public void onFinished(ApiResult result) {
        LoyaltyCardsWindow.finishCardsLoading(owner);
        LoyaltyCardsWindow.applyCards(owner, result.getJsonArray());
    }

    @Override
    public boolean shouldRetry(Exception error) {
        LoyaltyCardsWindow.finishCardsLoading(owner);
        // Any error returns true only for an instance that is also a NearbyPlacesCallback,
        // otherwise false.
        if ((Object) this instanceof NearbyPlacesCallback)
            return true;
        return false;
    }
}
