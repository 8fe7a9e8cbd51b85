/*
 * Handles a card removal for MyCardsFragment. Each callback ends the owner's refresh through
 * finishRefresh, and a finished request reloads the card list with loadCards(true).
 */
package app.screens;

import app.net.ApiResult;
import app.net.OwnedResponseHandler;
import app.json.NearbyPlacesCallback;

public class CardRemoveCallback extends OwnedResponseHandler {
    public final MyCardsFragment owner;

    public CardRemoveCallback(MyCardsFragment context, BaseLocationFragment targetFragment) {
        super(targetFragment);
        owner = context;
    }

    @Override
    public void onProgress(int progress) {
        MyCardsFragment.finishRefresh(owner);
    }

    @Override
    public void onFinished(ApiResult result) {
        MyCardsFragment.finishRefresh(owner);
        owner.loadCards(true);
    }

    @Override
    public boolean shouldRetry(Exception error) {
        MyCardsFragment.finishRefresh(owner);
        // A retry is requested only when this handler is also a NearbyPlacesCallback.
        if ((Object) this instanceof NearbyPlacesCallback)
            return true;
        return false;
    }
}
