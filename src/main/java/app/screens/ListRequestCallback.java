/*
 * Handles the gift-card list reply for GiftCardsWindow. Each callback first hides the loading
 * indicator and stops pull-to-refresh. A reply then marks the window as loaded, and its JSON array
 * is parsed into cards that are handed to appendGiftCards.
 */
package app.screens;

import java.util.ArrayList;

import app.json.RetryableError;
import app.net.OwnedResponseHandler;
import app.net.ApiResult;

public class ListRequestCallback extends OwnedResponseHandler {
    public final GiftCardsWindow window;

    public ListRequestCallback(GiftCardsWindow window, BaseLocationFragment owner) {
        super(owner);
        this.window = window;
    }

    @Override
    public void onProgress(int pProgress) {
        GiftCardsWindow.hideLoading(window);
        GiftCardsWindow.stopRefreshing(window);
    }

    @Override
    public boolean shouldRetry(Exception pError) {
        GiftCardsWindow.hideLoading(window);
        GiftCardsWindow.stopRefreshing(window);
        getErrorCode(pError);
        // Returns true only when this handler object is itself a RetryableError.
        return ((Object) this) instanceof RetryableError;
    }

    @Override
    public void onResult(ApiResult pResult) {
        GiftCardsWindow.hideLoading(window);
        GiftCardsWindow.stopRefreshing(window);
        // With a null result only the indicators are reset; loaded keeps its old value.
        if (pResult != null) {
            window.loaded = true;
            ArrayList cards = GiftCardsWindow.parseGiftCards(window, pResult.getJsonArray());
            GiftCardsWindow.appendGiftCards(window, cards);
        }
    }

    @Override
    public void onFinished(ApiResult pResult) {
        GiftCardsWindow.hideLoading(window);
        GiftCardsWindow.stopRefreshing(window);
        window.loaded = true;
        ArrayList cards = GiftCardsWindow.parseGiftCards(window, pResult.getJsonArray());
        GiftCardsWindow.appendGiftCards(window, cards);
    }
}
